package com.intellij.liquibase.common.gui

import com.intellij.liquibase.common.msg.LiquibaseResourceBundle
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.psi.XmlElementFactory
import com.intellij.psi.xml.XmlTag
import com.intellij.ui.components.DropDownLink
import java.awt.GridLayout
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.tree.DefaultMutableTreeNode

/**
 * The panel of a column change in the preview that merges it with an opposite change.
 */
abstract class AbstractMergePanel(val dialog: ChangeLogPreviewDialog, val targetNode: DefaultMutableTreeNode) : JPanel() {
  val tree: AbstractChangeLogTreeBuilder
    get() = dialog.tree

  val dropDownCaption: String
    get() = LiquibaseResourceBundle.message("merge.with")

  fun addMergeComponent(component: DropDownLink<*>) {
    add(component)
  }

  /**
   * Merges the chosen node of the popup with the target node.
   */
  abstract fun updateXmlTag(node: DefaultMutableTreeNode)

  /** Puts the merged tag in place of the add change's tag and deletes the drop tag. */
  fun replaceDropTag(addNode: DefaultMutableTreeNode, dropTag: XmlTag, newTagSource: String) {
    val addModel = addNode.userObject as ChangeModel
    val addTag = addModel.xmlTag!!
    val newTag = XmlElementFactory.getInstance(dialog.project).createTagFromText(newTagSource)
    addModel.xmlTag = addTag.parentTag.addAfter(newTag, addTag)
    addTag.delete()
    dropTag.delete()
  }

  fun removeDropAndSelectAdd(dropNode: DefaultMutableTreeNode, addNode: DefaultMutableTreeNode) {
    val changeSetNode = dropNode.parent as? DefaultMutableTreeNode
    dropNode.removeFromParent()
    // A changeSet left without changes goes too.
    if (changeSetNode?.childCount == 0) {
      (changeSetNode.userObject as? ChangeSetModel)?.xmlTag?.takeIf { it.subTags.isEmpty() }?.delete()
      changeSetNode.removeFromParent()
    }
    tree.antagonistChangesCache.columns.values.forEach {
      it.dropChanges -= dropNode
      it.createChanges -= addNode
    }
    tree.selectedNode = addNode
  }

  abstract fun isCreateChange(): Boolean

  /** Lists the changes that the merge made unnecessary and removes those left checked. */
  fun showUnnecessaryDialog(nodes: List<DefaultMutableTreeNode>) {
    if (nodes.isEmpty()) return
    val boxes = nodes.associateWith { JCheckBox((it.userObject as ChangeModel).xmlTag?.text, true) }
    val confirmed = object : DialogWrapper(dialog.project) {
      init {
        title = LiquibaseResourceBundle.message("merge.unnecessary.title")
        init()
      }

      override fun createCenterPanel(): JComponent = JPanel(GridLayout(0, 1)).apply { boxes.values.forEach { add(it) } }
    }.showAndGet()
    if (!confirmed) return
    boxes.filterValues { it.isSelected }.keys.forEach {
      (it.userObject as ChangeModel).xmlTag?.delete()
      it.removeFromParent()
    }
    tree.onSelectedNode()
  }
}
