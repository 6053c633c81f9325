package com.intellij.liquibase.common.gui

import com.intellij.psi.xml.XmlTag
import com.intellij.ui.components.DropDownLink
import javax.swing.JPanel
import javax.swing.tree.DefaultMutableTreeNode

/**
 * The panel of a column change in the preview that merges it with an opposite change.
 */
abstract class AbstractMergePanel(val dialog: ChangeLogPreviewDialog, val targetNode: DefaultMutableTreeNode) : JPanel() {
  val tree: AbstractChangeLogTreeBuilder
    get() = dialog.tree

  val dropDownCaption: String
    get() = TODO("[merge]")

  fun addMergeComponent(component: DropDownLink<*>): Unit = TODO("[merge]")

  /**
   * Merges the chosen node of the popup with the target node.
   */
  abstract fun updateXmlTag(node: DefaultMutableTreeNode)

  fun replaceDropTag(addNode: DefaultMutableTreeNode, dropTag: XmlTag, newTagSource: String): Unit = TODO("[merge]")

  fun removeDropAndSelectAdd(dropNode: DefaultMutableTreeNode, addNode: DefaultMutableTreeNode): Unit = TODO("[merge]")

  abstract fun isCreateChange(): Boolean

  fun showUnnecessaryDialog(nodes: List<DefaultMutableTreeNode>): Unit = TODO("[merge]")
}
