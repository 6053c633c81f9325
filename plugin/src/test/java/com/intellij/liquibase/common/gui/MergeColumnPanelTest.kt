/*
 * Tests merging a dropColumn and an addColumn of one table into a single change from the changelog
 * preview tree. preview builds a changeSet tag and its tree nodes. The merge panels offer
 * candidates through their one drop-down link. changes() then checks that the tree's nodes and the
 * tag's subtags are still the same tags in the same order.
 */
package com.intellij.liquibase.common.gui

import com.intellij.liquibase.TestProjects
import com.intellij.notification.Notifications
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.psi.XmlElementFactory
import com.intellij.ui.UiInterceptors
import com.intellij.ui.components.DropDownLink
import javax.swing.JCheckBox
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.tree.DefaultMutableTreeNode
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class MergeColumnPanelTest {
  /**
   * JUnit 5 creates a test instance per test method by default, so each test gets its own tree
   * builder and dialog.
   */
  private val project = TestProjects.open()
  private val tree = DefaultChangeLogTreeBuilder(project)
  private val dialog = ChangeLogPreviewDialog(project, emptyMap(), tree)
  /**
   * Set by preview, which must run before changes() is called.
   */
  private lateinit var changeSet: DefaultMutableTreeNode
  /**
   * What merging the drop of price with the add of cost should give: a rename carrying the added
   * column's type.
   */
  private val rename = "<renameColumn tableName='item' oldColumnName='price' newColumnName='cost' columnDataType='decimal(10,2)'/>"

  /** The change nodes of a changeSet: dropColumn price, addColumn cost, then the changes given. */
  private fun preview(vararg changes: String): List<DefaultMutableTreeNode> {
    val tag = XmlElementFactory.getInstance(project).createTagFromText("<changeSet id='1' author='a'>" +
      "<dropColumn tableName='item' columnName='price'/><addColumn tableName='item'><column name='cost' type='decimal(10,2)'/>" +
      "</addColumn>${changes.joinToString("")}</changeSet>")
    changeSet = DefaultMutableTreeNode(ChangeSetModel(tag))
    tree.rootNode.add(changeSet)
    // Nodes are expected in subtag order: index 0 is the drop of price, 1 the add of cost, then
    // the given changes.
    tag.subTags.forEach { tree.addChange(changeSet, it) }
    return changeSet.children().toList().map { it as DefaultMutableTreeNode }
  }

  private fun choose(panel: MergeColumnPanel, offered: List<DefaultMutableTreeNode>, chosen: DefaultMutableTreeNode) {
    // Expects exactly one drop-down link in the panel; the offered candidates are checked before
    // one is chosen.
    val popup = panel.components.filterIsInstance<DropDownLink<*>>().single().doClick()
    assertEquals(offered, popup.items)
    popup.chooseItem(chosen)
  }

  /** The change tags of the changeSet node, checked to be those of its tag. */
  private fun changes() = changeSet.children().toList().map { ((it as DefaultMutableTreeNode).userObject as ChangeModel).xmlTag!! }
    .also { assertEquals((changeSet.userObject as ChangeSetModel).xmlTag!!.subTags.toList(), it) }.map { it.text.replace('"', '\'') }

  @Test
  fun mergesDropAndAddIntoRenameOrModifyDataType() {
    val (price, cost, qty, addQty) = preview("<dropColumn tableName='item' columnName='qty'/>",
      "<addColumn tableName='item'><column name='qty' type='bigint'/></addColumn>")
    val panel = AddColumnMergePanel(dialog, cost)
    // Candidates in the popup are labelled with the old name, an arrow, then the new name.
    val label = PopupCellRenderer(panel, null).getListCellRendererComponent(JList(), price, 0, false, false) as JLabel
    assertEquals("price \u2192 cost", label.text)
    // The add of cost offers both drops of the table; choosing price leaves the qty pair for the
    // next panel.
    choose(panel, listOf(price, qty), price)
    // The drop and add of qty share a name but the add has a new type, so the expected result is a
    // modifyDataType to bigint rather than a rename.
    choose(DropColumnMergePanel(dialog, qty), listOf(addQty), addQty)
    assertEquals(listOf(rename, "<modifyDataType tableName='item' columnName='qty' newDataType='bigint'/>"), changes())
    assertEquals(addQty, tree.selectedNode)
    // One success notification per merge.
    assertEquals(2, Notifications.getShown(project).count { it.content == "Changes merged successfully" })
  }

  @Test
  fun offersTheChangesMadeUnnecessaryAndRemovesTheCheckedOnes() {
    // Changes expected to be listed as made unnecessary by the rename: not-null changes on price
    // and cost, an index drop on item, an index on COST written in other case, and foreign key f1
    // dropped and re-added against item.cost.
    val offered = listOf("<dropNotNullConstraint tableName='item' columnName='price'/>",
      "<addNotNullConstraint tableName='item' columnName='cost'/>", "<dropIndex tableName='item'/>",
      "<createIndex tableName='item'><column name='COST'/></createIndex>",
      "<dropForeignKeyConstraint baseTableName='pet' constraintName='f1'/>",
      "<addForeignKeyConstraint baseTableName='pet' constraintName='f1' referencedTableName='item' referencedColumnNames='cost'/>")
    // Changes that look alike but must not be listed: another table, the other direction on cost,
    // an index on another column, and a different constraint name.
    val kept = listOf("<addNotNullConstraint tableName='pet' columnName='cost'/>",
      "<dropNotNullConstraint tableName='item' columnName='cost'/>", "<createIndex tableName='item'><column name='qty'/></createIndex>",
      "<addForeignKeyConstraint baseTableName='box' constraintName='f2' referencedTableName='item' referencedColumnNames='cost'/>")
    val nodes = preview(*(offered + kept).toTypedArray())
    var shown = emptyList<String>()
    // Answers the confirmation dialog: records the checkbox labels, unchecks the third one (the
    // dropIndex) and presses OK.
    UiInterceptors.register {
      val boxes = (it as DialogWrapper).contentPanel.components.filterIsInstance<JCheckBox>()
      shown = boxes.map { box -> box.text.replace('"', '\'') }
      boxes[2].isSelected = false
      it.okAction.actionPerformed(null)
    }
    choose(AddColumnMergePanel(dialog, nodes[1]), listOf(nodes[0]), nodes[0])
    assertEquals(offered, shown)
    // The unchecked dropIndex stays after the rename, the other listed changes are removed, and
    // the kept ones follow unchanged.
    assertEquals(listOf(rename, offered[2]) + kept, changes())
  }
}
