/*
 * Builds the changelog tree with a main and a secondary changelog node under the root, each
 * holding change sets built from the first changelog tag it is given. doInit creates both
 * changelog models, then sends each change tag to the main or secondary copy of its change set
 * according to the change's configured location. Empty change sets and changelog nodes are
 * dropped, and the ignored node is added last. File names and change set ids are derived from what
 * is already in the tree, so the order in which nodes are attached affects the values generated.
 */
package com.intellij.liquibase.common.gui

import com.intellij.jpa.jpb.model.config.PersistenceUnitConfig
import com.intellij.jpa.jpb.model.core.model.DataStore
import com.intellij.jpa.jpb.model.orm.ep.OrmUnitsProvider
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmFramework
import com.intellij.liquibase.common.LiquibaseFileType
import com.intellij.liquibase.common.LiquibaseHelper
import com.intellij.liquibase.common.LiquibaseManager
import com.intellij.liquibase.common.config.DatabaseMigrationConfig
import com.intellij.liquibase.common.config.DiffGenerationConfig
import com.intellij.liquibase.common.config.LiquibaseChange
import com.intellij.openapi.application.readAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.xml.XmlTag
import java.io.File
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreeNode
import kotlin.math.max

/**
 * shouldBeIncluded and includeChangeLogPath only affect the main changelog model, and only when
 * persistenceUnitName is set.
 */
open class DefaultChangeLogTreeBuilder(
  project: Project,
  protected val persistenceUnitName: String? = null,
  protected val initChangeLogDir: String? = null,
  protected val initChangeLogName: String? = null,
  private val shouldBeIncluded: Boolean = true,
  private val includeChangeLogPath: String? = null,
) : AbstractChangeLogTreeBuilder(project) {

  override suspend fun doInit(changeLogs: Map<DataStore, XmlTag>, treeModel: DefaultTreeModel) {
    val mainModel = readAction { createChangeLogModel(0) }
    val mainChangeLogNode = DefaultMutableTreeNode(mainModel)
    rootNode.add(mainChangeLogNode)

    // The main node is already under the root here, so existChangeLogNames includes its file name
    // when the secondary name is generated.
    val secondaryModel = readAction { createChangeLogModel(1) }
    val secondaryChangeLogNode = DefaultMutableTreeNode(secondaryModel)
    rootNode.add(secondaryChangeLogNode)

    // With no changelog tag, the method returns here: both empty changelog nodes stay, and
    // ignoredNode is not added.
    val tag = changeLogs.values.firstOrNull() ?: return

    readAction {
      val tags = tag.findSubTags("changeSet")

      tags.forEach { changeSetTag ->
        val mainChangeSetNode = DefaultMutableTreeNode(ChangeSetModel(changeSetTag))
        // The secondary copy gets its id from getChangeSetId, which sees only the change sets
        // attached so far. Ids for later tags therefore depend on earlier iterations.
        val secondaryChangeSetNode = DefaultMutableTreeNode(ChangeSetModel(changeSetTag, getChangeSetId()))

        changeSetTag.subTags.forEach { changeTag ->
          val liquibaseChange = liquibaseChangesConfig.findChangeByTagName(changeTag.localName)
          // Changes with no config entry, or with any location other than SECONDARY_CHANGE_LOG, go
          // to the main change set.
          val changeSetNode = if (liquibaseChange?.location == LiquibaseChange.Location.SECONDARY_CHANGE_LOG) {
            secondaryChangeSetNode
          }
          else {
            mainChangeSetNode
          }

          addChange(changeSetNode, changeTag)
        }

        // Contexts and labels are gathered only after all changes are placed, and only for change
        // sets that are actually attached.
        if (mainChangeSetNode.childCount > 0) {
          initContextAndLabelsValue(mainChangeSetNode)
          mainChangeLogNode.add(mainChangeSetNode)
        }
        if (secondaryChangeSetNode.childCount > 0) {
          initContextAndLabelsValue(secondaryChangeSetNode)
          secondaryChangeLogNode.add(secondaryChangeSetNode)
        }
      }

      if (mainChangeLogNode.childCount == 0) {
        treeModel.removeNodeFromParent(mainChangeLogNode)
      }
      if (secondaryChangeLogNode.childCount == 0) {
        treeModel.removeNodeFromParent(secondaryChangeLogNode)
      }
    }

    rootNode.add(ignoredNode)
  }

  override fun createChangeLogModel(changeLogIdx: Int): ChangeLogModel {
    val isMainChangeLogTemplate = changeLogIdx == 0
    val liquibaseHelper = LiquibaseHelper.getInstance(project)
    // A given file name applies only to the main changelog. The secondary one always gets a
    // generated name.
    val changeLogFileName: String? = initChangeLogName.takeIf { it != null && isMainChangeLogTemplate }
    return ChangeLogModel(changeLogFileName.orEmpty()).apply {
      changeLogFileName?.let {
        fileType = LiquibaseFileType.fromFileName(it)
      }
      // Falls back to the configured file type when no file name is given or the name yields no
      // type.
      if (fileType == null) {
        fileType = DatabaseMigrationConfig.getInstance(project).state.liquibaseFileType
      }
      directory = getChangeLogDirectory(liquibaseHelper, isMainChangeLogTemplate)
      // The name is generated against the names already present under the root, so it does not
      // clash with the main changelog.
      if (changeLogFileName == null) {
        fileName = liquibaseHelper.generateChangeLogName(getDirectoryAbsolutePath(project),
          existChangeLogNames,
          isMainChangeLogTemplate)
      }

      if (isMainChangeLogTemplate && persistenceUnitName != null && shouldBeIncluded) {
        var defaultIncludeChangeLogFile = PersistenceUnitConfig.getInstance(project).findByName(persistenceUnitName)?.defaultIncludeChangeLogFile
        if (!defaultIncludeChangeLogFile.isNullOrBlank()) {
          // A configured default include file is discarded if ChangeLogField cannot resolve it to
          // a changelog file.
          if (ChangeLogField.getChangeLogFile(project, defaultIncludeChangeLogFile) == null) {
            defaultIncludeChangeLogFile = null
          }
        }
        // Priority is the explicit constructor path, then the unit's default include file, then
        // the Spring property path found by LiquibaseManager.
        includeChangeLogPath = this@DefaultChangeLogTreeBuilder.includeChangeLogPath
                               ?: defaultIncludeChangeLogFile
                               ?: LiquibaseManager.getInstance(project).findMainChangeLogSpringPropertyPath()
      }
    }
  }

  override fun newChangeSetModel(): ChangeSetModel {
    return ChangeSetModel(id = getChangeSetId(), author = DiffGenerationConfig.getDefaultChangeSetAuthor())
  }

  private fun getChangeLogDirectory(liquibaseHelper: LiquibaseHelper, isMainChangeLogTemplate: Boolean): String {
    val absolutePath = if (initChangeLogDir.isNullOrBlank()) {
      val module = this.module
      if (module != null) {
        liquibaseHelper.generateChangeLogDir(module, isMainChangeLogTemplate)
      }
      else {
        liquibaseHelper.generateChangeLogDir(isMainChangeLogTemplate)
      }
    }
    else {
      initChangeLogDir
    }

    // The result is relative to the project directory; for example, /p/src/main/resources/db under
    // /p becomes src/main/resources/db. Without a project directory the path is returned
    // unchanged.
    val projectDir = ProjectUtil.guessProjectDir(project) ?: return absolutePath
    return File(absolutePath).toRelativeString(VfsUtil.virtualToIoFile(projectDir))
  }

  protected val module: Module?
    get() {
      if (persistenceUnitName == null) return null
      // Returns the module of the JPA unit whose name matches. It is null when no name is set or
      // no unit matches.
      return OrmUnitsProvider.getForFramework(JpaOrmFramework)?.getUnits(project)
        ?.firstOrNull { it.name == persistenceUnitName }?.module
    }

  private val existChangeLogNames: Set<String>
    get() {
      // Collects the file names of the changelog models directly under the root. Nodes holding
      // other user objects are skipped.
      return rootNode.children().asSequence()
        .filterIsInstance<TreeNode>()
        .mapNotNull { getUserObject(it) as? ChangeLogModel }
        .map { changeLogModel -> changeLogModel.fileName }
        .toSet()
    }

  protected fun getUserObject(node: TreeNode?): Any? {
    return (node as? DefaultMutableTreeNode)?.userObject
  }

  private fun initContextAndLabelsValue(changeSetNode: DefaultMutableTreeNode) {
    // Merges each change's configured context and labels into the change set model. Changes
    // without a config entry add nothing.
    val changeSetModel = changeSetNode.userObject as? ChangeSetModel ?: return

    getChildrenNodeByUserObjectType<DefaultMutableTreeNode, ChangeModel>(changeSetNode, ChangeModel::class.java).forEach { changeNode ->
      val changeModel = changeNode.userObject as? ChangeModel ?: return@forEach

      val changeConfig = liquibaseChangesConfig.findChangeByTagName(changeModel.tagName) ?: return@forEach

      changeConfig.context?.let { changeSetModel.addContext(it) }
      changeConfig.labels?.let { changeSetModel.addLabel(it) }
    }
  }

  // Ids have the form "<root>-<number>"; the next id continues after the highest number found in the tree
  private fun getChangeSetId(): String {
    val existsIds = mutableListOf<String>()
    for (i in 0 until rootNode.childCount) {
      val changeLogNode = rootNode.getChildAt(i)
      for (changeSetIdx in 0 until changeLogNode.childCount) {
        val changeSetModel = getUserObject(changeLogNode.getChildAt(changeSetIdx)) as? ChangeSetModel ?: continue
        existsIds.add(changeSetModel.id)
      }
    }

    // If no id matches the pattern, the current time in milliseconds is used, giving "<millis>-1".
    var id = System.currentTimeMillis().toString()
    var number = 1
    for (existsId in existsIds) {
      // Ids that do not split into exactly two parts are ignored. With "1700-3" and "1700-7"
      // present, the result is "1700-8". A non-numeric suffix leaves the number unchanged, and the
      // root is taken from the last matching id.
      val (root, numberText) = existsId.split("-").takeIf { it.size == 2 } ?: continue
      id = root
      number = max(number, numberText.toIntOrNull()?.plus(1) ?: number)
    }

    return "$id-$number"
  }
}
