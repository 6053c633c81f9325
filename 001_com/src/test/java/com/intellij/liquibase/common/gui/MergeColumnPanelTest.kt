package com.intellij.liquibase.common.gui

import com.intellij.jpa.jpb.model.core.model.DataStore
import com.intellij.liquibase.TestProjects
import com.intellij.notification.Notifications
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.psi.XmlElementFactory
import com.intellij.psi.xml.XmlTag
import com.intellij.ui.UiInterceptors
import com.intellij.ui.components.DropDownLink
import javax.swing.JCheckBox
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class MergeColumnPanelTest {
  private val project = TestProjects.open()
  private val tree = object : AbstractChangeLogTreeBuilder(project) {
    override suspend fun doInit(changeLogs: Map<DataStore, XmlTag>, treeModel: DefaultTreeModel) {}
    override fun createChangeLogModel(changeLogIdx: Int) = TODO()
    override fun newChangeSetModel() = TODO()
  }
  private val dialog = ChangeLogPreviewDialog(project, emptyMap(), tree)
  private lateinit var changeSet: XmlTag
  private val dropPrice = "<dropColumn tableName=\"item\" columnName=\"price\"/>"
  private val addCost = "<addColumn tableName=\"item\"><column name=\"cost\" type=\"decimal(10,2)\"/></addColumn>"
  private val rename =
    "<renameColumn tableName=\"item\" oldColumnName=\"price\" newColumnName=\"cost\" columnDataType=\"decimal(10,2)\"/>"

  private fun preview(vararg changes: String): List<DefaultMutableTreeNode> {
    changeSet = XmlElementFactory.getInstance(project).createTagFromText("<changeSet id=\"1\" author=\"a\">${changes.joinToString("")}</changeSet>")
    val node = DefaultMutableTreeNode(ChangeSetModel(changeSet))
    tree.rootNode.add(node)
    changeSet.subTags.forEach { tree.addChange(node, it) }
    return node.children().toList().map { it as DefaultMutableTreeNode }
  }

  private fun choose(panel: MergeColumnPanel, offered: List<DefaultMutableTreeNode>, chosen: DefaultMutableTreeNode) {
    val popup = panel.components.filterIsInstance<DropDownLink<*>>().single().doClick()
    assertEquals(offered, popup.items)
    popup.chooseItem(chosen)
  }

  /** The change tags of the tree, checked to be those of the changeSet. */
  private fun changes() = getChildrenNodeByUserObjectType(tree.rootNode, ChangeModel::class.java, true)
    .map { (it.userObject as ChangeModel).xmlTag!!.text }.also { assertEquals(changeSet.subTags.map { it.text }, it) }

  @Test
  fun mergesDropAndAddIntoRenameOrModifyDataType() {
    val dropQty = "<dropColumn tableName=\"item\" columnName=\"qty\"/>"
    val addQtyTag = "<addColumn tableName=\"item\"><column name=\"qty\" type=\"bigint\"/></addColumn>"
    val (price, cost, qty, addQty) = preview(dropPrice, addCost, dropQty, addQtyTag)
    val addPanel = AddColumnMergePanel(dialog, cost)
    val label = PopupCellRenderer(addPanel, null).getListCellRendererComponent(JList(), price, 0, false, false)
    assertEquals("price \u2192 cost", (label as JLabel).text)
    choose(addPanel, listOf(price, qty), price)
    assertEquals(listOf(rename, dropQty, addQtyTag), changes())
    assertEquals(cost, tree.selectedNode)

    choose(DropColumnMergePanel(dialog, qty), listOf(addQty), addQty)
    assertEquals(listOf(rename, "<modifyDataType tableName=\"item\" columnName=\"qty\" newDataType=\"bigint\"/>"), changes())
    assertEquals(addQty, tree.selectedNode)
    assertEquals(listOf("Changes merged successfully", "Changes merged successfully"), Notifications.getShown(project).map { it.content })
  }
}
