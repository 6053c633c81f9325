package com.intellij.liquibase.common.gui

import com.intellij.psi.xml.XmlTag
import javax.swing.tree.DefaultMutableTreeNode

/**
 * The merge panel of a dropColumn change node: it offers the addColumn changes of its table.
 */
class DropColumnMergePanel(dialog: ChangeLogPreviewDialog, targetNode: DefaultMutableTreeNode) : MergeColumnPanel(dialog, targetNode) {
  init {
    init()
  }

  override fun updateXmlTag(node: DefaultMutableTreeNode) = updateXmlTag(targetNode, node)

  override fun isCreateChange() = false

  override fun getNewColumnName(valueTag: XmlTag?) = getAttrValueFromAddTag(valueTag, "name")

  override fun getOldColumnName(valueTag: XmlTag?) =
    (targetNode.userObject as ChangeModel).xmlTag?.getAttributeValue("columnName")
}
