/*
 * Lets the user merge a column add with a column drop on the same table into a single
 * modifyDataType or renameColumn change, using a drop-down link on the selected change node. The
 * popup lists candidates from the tree's antagonist cache, taking the opposite side of the current
 * change, and the chosen node goes to updateXmlTag. The two-node updateXmlTag rewrites the tag,
 * removes the drop node and shows a notification. It then scans every ChangeModel node for
 * constraint, index and foreign-key changes tied to the old or new column name and passes them to
 * showUnnecessaryDialog.
 */
package com.intellij.liquibase.common.gui

import com.intellij.liquibase.common.msg.LiquibaseResourceBundle
import com.intellij.liquibase.common.util.showDiffGenerationGroupNotification
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.psi.xml.XmlTag
import com.intellij.ui.components.DropDownLink
import javax.swing.ListSelectionModel
import javax.swing.tree.DefaultMutableTreeNode

abstract class MergeColumnPanel(dialog: ChangeLogPreviewDialog, targetNode: DefaultMutableTreeNode) :
  AbstractMergePanel(dialog, targetNode) {

  companion object {
    /**
     * Each finder matches a tag name and reads the table from tableAttrName. When columnAttrName
     * is set, that attribute must equal the new column name, or the old one when isNewColumnName
     * is false. A null columnAttrName matches every change of that tag on the table. For example,
     * dropNotNullConstraint with columnName="age" matches a merge whose old column is "age".
     */
    val UNNECESSARY_CHANGE_FINDER = listOf(
      UnnecessaryChangeFinder("addNotNullConstraint"),
      UnnecessaryChangeFinder("addForeignKeyConstraint", "baseTableName", "baseColumnNames"),
      UnnecessaryChangeFinder("addPrimaryKey", columnAttrName = "columnNames"),
      UnnecessaryChangeFinder("addUniqueConstraint", columnAttrName = "columnNames"),
      UnnecessaryChangeFinder("dropNotNullConstraint", isNewColumnName = false),
      UnnecessaryChangeFinder("dropForeignKeyConstraint", "baseTableName", null),
      UnnecessaryChangeFinder("dropPrimaryKey", columnAttrName = null),
      UnnecessaryChangeFinder("dropUniqueConstraint", columnAttrName = null),
      UnnecessaryChangeFinder("dropIndex", columnAttrName = null))
  }

  fun init() {
    // The lambda runs each time the link opens, so candidates are read fresh from the cache. A
    // missing tag or tableName gives an empty popup.
    val mergeField = DropDownLink(dropDownCaption) {
      val xmlTag = (targetNode.userObject as ChangeModel).xmlTag
      val popupChangeNodeList = xmlTag?.getAttributeValue("tableName")
        ?.let { getPopupChangeNodes(it) } ?: emptyList()
      val popupChooserBuilder = JBPopupFactory.getInstance()
        .createPopupChooserBuilder(popupChangeNodeList)
        .setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
        .setRenderer(PopupCellRenderer(this, xmlTag))
      return@DropDownLink popupChooserBuilder
        .setItemChosenCallback { updateXmlTag(it) }
        .createPopup()
    }
    addMergeComponent(mergeField)
  }

  fun getAttrValueFromAddTag(addColumnTag: XmlTag?, attrName: String): String? {
    // Only the first child tag is read, which is the first column of the add change. A null tag or
    // no children gives null.
    return addColumnTag?.subTags?.firstOrNull()?.getAttributeValue(attrName)
  }

  protected fun updateXmlTag(dropColumnNode: DefaultMutableTreeNode,
                             addColumnNode: DefaultMutableTreeNode) {
    // Both nodes must carry a ChangeModel with a tag; otherwise nothing is changed or notified.
    val addTag = (addColumnNode.userObject as? ChangeModel)?.xmlTag ?: return
    val dropTag = (dropColumnNode.userObject as? ChangeModel)?.xmlTag ?: return
    val oldColumnName = dropTag.getAttributeValue("columnName")
    val newColumnName = getAttrValueFromAddTag(addTag, "name")
    val newType = getAttrValueFromAddTag(addTag, "type")

    val tableName = addTag.getAttributeValue("tableName")
    val tableAttr = "tableName=\"${tableName}\""
    val schemaName = addTag.getAttributeValue("schemaName")
    // The trailing space lets the schema attribute sit directly before tableAttr.
    val schemaAttr = if (schemaName == null) "" else "schemaName=\"$schemaName\" "
    // Equal names mean only the type changed. For example, a drop of columnName="age" plus an add
    // of name="age" type="BIGINT" yields modifyDataType columnName="age" newDataType="BIGINT".
    // Differing names yield renameColumn carrying the new type.
    val newTagSource = if (oldColumnName == newColumnName) {
      "<modifyDataType $schemaAttr$tableAttr columnName=\"$oldColumnName\" " +
      "newDataType=\"$newType\"/>"
    }
    else {
      "<renameColumn $schemaAttr$tableAttr oldColumnName=\"$oldColumnName\" " +
      "newColumnName=\"$newColumnName\" columnDataType=\"$newType\"/>"
    }
    // The merged tag replaces the drop tag under the add node before the drop node is removed.
    replaceDropTag(addColumnNode, dropTag, newTagSource)
    removeDropAndSelectAdd(dropColumnNode, addColumnNode)
    showDiffGenerationGroupNotification(dialog.project,
                                        LiquibaseResourceBundle.message("merge.changes.successful"))
    // The dependency search runs only when table, old and new names are all present.
    if (tableName != null && oldColumnName != null && newColumnName != null) {
      findAndShowDependsChanges(tableName, oldColumnName, newColumnName)
    }
  }

  private fun findAndShowDependsChanges(tableName: String, oldColumnName: String, newColumnName: String) {
    val changeNodes = getChildrenNodeByUserObjectType(tree.rootNode,
                                                      ChangeModel::class.java,
                                                      true)
    // These nodes are offered for removal because the merge makes them redundant.
    val dependsChanges = findUnnecessaryChanges(tableName, oldColumnName, newColumnName, changeNodes)
    showUnnecessaryDialog(dependsChanges)
  }

  private fun findUnnecessaryChanges(tableName: String,
                                     oldColumnName: String,
                                     newColumnName: String,
                                     changeNodes: Collection<DefaultMutableTreeNode>): List<DefaultMutableTreeNode> {
    val dependsChanges = mutableListOf<DefaultMutableTreeNode>()
    for (changeNode in changeNodes) {
      val changeModel = changeNode.userObject as? ChangeModel ?: continue
      val changeTagName = changeModel.tagName
      val xmlTag = changeModel.xmlTag
      if (xmlTag == null) continue
      for (changeFinder in UNNECESSARY_CHANGE_FINDER) {
        if (changeFinder.tagName == changeTagName) {
          val currTableName = xmlTag.getAttributeValue(changeFinder.tableAttrName)
          val columnAttrName = changeFinder.columnAttrName
          // Without a column attribute, a table match alone is enough; continue skips the column
          // comparison.
          if (columnAttrName == null) {
            if (currTableName == tableName) {
              dependsChanges.add(changeNode)
            }
            continue
          }

          val currColumnName = xmlTag.getAttributeValue(columnAttrName)
          if (currTableName == tableName && (changeFinder.isNewColumnName && currColumnName == newColumnName ||
              !changeFinder.isNewColumnName && currColumnName == oldColumnName)) {
            dependsChanges.add(changeNode)
          }
        }
      }

      // createIndex lists its columns as child column tags, so it is checked here. The check is
      // case-insensitive and uses only the new column name.
      if ("createIndex" == changeTagName) {
        val currTableName = xmlTag.getAttributeValue("tableName")
        if (currTableName == tableName) {
          val indexColumnNames = xmlTag
            .subTags
            .filter { it.localName == "column" }
            .map { it.getAttributeValue("name")?.lowercase() }
          if (indexColumnNames.contains(newColumnName.lowercase())) {
            dependsChanges.add(changeNode)
          }
        }
      }
    }
    // Foreign-key drop/add pairs are appended after the per-node scan.
    dependsChanges.addAll(findRelatesFkConstraints(tableName, newColumnName, changeNodes))

    return dependsChanges
  }

  /**
   * Finds addForeignKeyConstraint changes whose referencedTableName equals the table and whose
   * referencedColumnNames equals exactly the new column name. Each is paired with a drop that has
   * the same baseTableName and constraintName, and both nodes are added, drop first.
   */
  private fun findRelatesFkConstraints(tableName: String,
                                       newColumnName: String,
                                       changeNodes: Collection<DefaultMutableTreeNode>): Collection<DefaultMutableTreeNode> {
    val dropFkConstraintModels = changeNodes
      .mapNotNull { DropFkConstraintModel.create(it) }
    // With no drop models, no pair can form, so the scan is skipped.
    if (dropFkConstraintModels.isEmpty()) {
      return emptyList()
    }
    val result = mutableListOf<DefaultMutableTreeNode>()
    for (addConstraintChange in changeNodes) {
      val xmlTag = (addConstraintChange.userObject as? ChangeModel)?.xmlTag ?: continue
      if ("addForeignKeyConstraint" != xmlTag.localName) {
        continue
      }
      val refColumnNames = xmlTag.getAttributeValue("referencedColumnNames")
      val refTableName = xmlTag.getAttributeValue("referencedTableName")
      if (refColumnNames != newColumnName || refTableName != tableName) {
        continue
      }
      val baseTableName = xmlTag.getAttributeValue("baseTableName") ?: continue
      val constraintName = xmlTag.getAttributeValue("constraintName") ?: continue
      val dropConstraintChange = dropFkConstraintModels
        .firstOrNull { it.baseTableName == baseTableName && it.constraintName == constraintName }
      if (dropConstraintChange != null) {
        result.add(dropConstraintChange.node)
        result.add(addConstraintChange)
      }
    }
    return result
  }


  private fun getPopupChangeNodes(tableName: String): List<DefaultMutableTreeNode> {
    val cache = tree.antagonistChangesCache.columns[tableName] ?: return emptyList()
    // A create change is offered drops and any other change is offered creates. A table absent
    // from the cache gives an empty list.
    return if (isCreateChange()) cache.dropChanges else cache.createChanges
  }

  /**
   * Describes one rule used by findUnnecessaryChanges; the defaults cover the common
   * tableName/columnName layout.
   */
  class UnnecessaryChangeFinder(val tagName: String,
                                val tableAttrName: String = "tableName",
                                val columnAttrName: String? = "columnName",
                                val isNewColumnName: Boolean = true)

  /**
   * Subclasses supply how the new and old column names are read from a tag.
   */
  abstract fun getNewColumnName(valueTag: XmlTag?): String?

  abstract fun getOldColumnName(valueTag: XmlTag?): String?
}
