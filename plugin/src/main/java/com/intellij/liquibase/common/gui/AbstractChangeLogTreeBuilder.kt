package com.intellij.liquibase.common.gui

import com.intellij.jpa.jpb.model.core.model.DataStore
import com.intellij.liquibase.common.config.LiquibaseChangesConfig
import com.intellij.openapi.project.Project
import com.intellij.psi.xml.XmlTag
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel

/**
 * Builds the preview tree: changelogs, their changeSets and their changes.
 */
abstract class AbstractChangeLogTreeBuilder(val project: Project) {
  val rootNode = DefaultMutableTreeNode()
  val ignoredNode = DefaultMutableTreeNode("Ignored")
  val liquibaseChangesConfig = LiquibaseChangesConfig.getInstance(project)
  val antagonistChangesCache = AntagonistChangesCache()

  /** The node the preview is to select; a merge sets its add node. */
  var selectedNode: DefaultMutableTreeNode? = null
    set(value) {
      field = value
      onSelectedNode()
    }

  /** Set by the preview: shows the changed tree and selects [selectedNode]. */
  var onSelectedNode: () -> Unit = {}

  abstract suspend fun doInit(changeLogs: Map<DataStore, XmlTag>, treeModel: DefaultTreeModel)

  abstract fun createChangeLogModel(changeLogIdx: Int): ChangeLogModel

  abstract fun newChangeSetModel(): ChangeSetModel

  fun addChange(changeSetNode: DefaultMutableTreeNode, changeTag: XmlTag) {
    val changeNode = DefaultMutableTreeNode(ChangeModel(changeTag))
    changeSetNode.add(changeNode)
    val tableName = changeTag.getAttributeValue("tableName") ?: return
    when (changeTag.localName) {
      "dropColumn" -> antagonistChangesCache.columns.getOrPut(tableName) { ColumnChanges() }.dropChanges += changeNode
      "addColumn" -> antagonistChangesCache.columns.getOrPut(tableName) { ColumnChanges() }.createChanges += changeNode
    }
  }

  /**
   * Per table, its drop-column and add-column change nodes, which a merge can join.
   */
  class AntagonistChangesCache {
    val columns: MutableMap<String, ColumnChanges> = mutableMapOf()
  }

  class ColumnChanges {
    val dropChanges: MutableList<DefaultMutableTreeNode> = mutableListOf()
    val createChanges: MutableList<DefaultMutableTreeNode> = mutableListOf()
  }
}
