package com.intellij.liquibase.common.gui

import com.intellij.psi.xml.XmlTag
import javax.swing.tree.DefaultMutableTreeNode

/**
 * The merge panel of an addColumn change node: it offers the dropColumn changes of its table.
 */
class AddColumnMergePanel(dialog: ChangeLogPreviewDialog, targetNode: DefaultMutableTreeNode) : MergeColumnPanel(dialog, targetNode) {
  init {
    init()
  }

  override fun updateXmlTag(node: DefaultMutableTreeNode) = updateXmlTag(node, targetNode)

  override fun isCreateChange() = true

  override fun getNewColumnName(valueTag: XmlTag?) =
    getAttrValueFromAddTag((targetNode.userObject as ChangeModel).xmlTag, "name")

  override fun getOldColumnName(valueTag: XmlTag?) = valueTag?.getAttributeValue("columnName")
}
