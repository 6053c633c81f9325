package com.intellij.liquibase.common.gui

import com.intellij.psi.xml.XmlTag
import javax.swing.tree.DefaultMutableTreeNode

/**
 * The merge panel of an addColumn change node.
 */
class AddColumnMergePanel(dialog: ChangeLogPreviewDialog, targetNode: DefaultMutableTreeNode) : MergeColumnPanel(dialog, targetNode) {
  override fun updateXmlTag(node: DefaultMutableTreeNode): Unit = TODO("[merge]")

  override fun isCreateChange(): Boolean = TODO("[merge]")

  override fun getNewColumnName(valueTag: XmlTag?): String? = TODO("[merge]")

  override fun getOldColumnName(targetXmlTag: XmlTag?): String? = TODO("[merge]")
}
