/*
 * Project-level service that decides whether Liquibase support is active, picks directories and
 * file names for new changelogs, and builds a changelog for chosen tables trimmed to the changes
 * about those tables. A changelog directory path is a root plus the configured directory template.
 * The root is the source root of the first existing changelog found in scope, or else the first
 * resource root (source roots if there are none). Table changelog generation saves all documents,
 * runs the diff handler, returns null unless a createTable for a requested table appears, then
 * deletes unrelated change tags. Templates and the Liquibase version override come from
 * DatabaseMigrationConfig state.
 */
package com.intellij.liquibase.common

import com.intellij.jpa.jpb.model.core.es.BuildVersion
import com.intellij.jpa.jpb.model.core.es.ExternalSystemInfo
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.core.model.dbtype.MysqlType
import com.intellij.jpa.jpb.model.core.pg.PgKeepClassMembers
import com.intellij.jpa.jpb.model.core.util.JpbVfsUtil
import com.intellij.jpa.jpb.model.liquibase.ns.PhysicalNamingStrategy
import com.intellij.jpa.jpb.model.service.JpabReferenceManager
import com.intellij.jpa.jpb.model.service.JpabReferenceManager.SequenceInfo
import com.intellij.jpa.jpb.model.util.DiffHelper
import com.intellij.jpa.jpb.model.util.HPsiUtil
import com.intellij.liquibase.common.config.DatabaseMigrationConfig
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.writeAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.GlobalSearchScopesCore
import com.intellij.psi.xml.XmlTag
import org.jetbrains.jps.model.java.JavaModuleSourceRootTypes
import org.jetbrains.jps.model.java.JavaResourceRootType

/**
 * Registered as a project-level service, so each project gets one instance, which getInstance
 * returns.
 */
@Service(Service.Level.PROJECT)
class LiquibaseHelper(val project: Project) : PgKeepClassMembers {

    companion object {
        fun getInstance(project: Project): LiquibaseHelper {
            return project.getService(LiquibaseHelper::class.java)
        }

        /**
         * The backslashes stop Kotlin string templating, so the value holds literal dollar signs
         * around INCREMENT_LOCATION.
         */
        const val INCREMENT_PATTERN = "\$INCREMENT_LOCATION\$"
        /**
         * createFormatterTemplate looks for this name after a dollar and opening brace to decide
         * whether a build version is needed.
         */
        const val SEMANTIC_VERSION_VAR_NAME = "semVer"
    }

    fun isLiquibaseSupported(project: Project): Boolean {
        return isLiquibaseSupported(project, null)
    }

    /**
     * A non-blank liquibaseVersion in the config forces support on even when DiffHelper detects no
     * Liquibase. The passed project is used here, not the one this service belongs to.
     */
    fun isLiquibaseSupported(project: Project, module: Module?): Boolean {
        val config = DatabaseMigrationConfig.getInstance(project)
        val liquibaseVersion = config.state.liquibaseVersion
        val liquibaseIsForced = !liquibaseVersion.isNullOrBlank()
        return if (module == null) {
            DiffHelper.isLiquibaseSupported(project) || liquibaseIsForced
        } else {
            DiffHelper.isLiquibaseSupported(module) || liquibaseIsForced
        }
    }

    fun generateChangeLogDir(isMainChangeLogTemplate: Boolean = true): String {
        // Production scope leaves out test sources, so changelogs under test roots are not used as
        // anchors.
        val scope = GlobalSearchScopesCore.projectProductionScope(this.project)
        return generateChangeLogDirFromExistingRoot(scope, isMainChangeLogTemplate) ?: generateFirstChangeLogDirName(isMainChangeLogTemplate)
    }

    fun generateChangeLogDir(module: Module, isMainChangeLogTemplate: Boolean = true): String {
        // Passing false leaves out the module's test sources, matching the production-only project
        // variant.
        val moduleScope = module.getModuleScope(false)
        return generateChangeLogDirFromExistingRoot(moduleScope, isMainChangeLogTemplate)
            ?: generateFirstChangeLogDirName(module, isMainChangeLogTemplate)
    }

    /**
     * try to find changelog in project and create dir from it
     * return dir or null if didn't find changelog
     */
    private fun generateChangeLogDirFromExistingRoot(scope: GlobalSearchScope, isMainChangeLogTemplate: Boolean): String? {
        val existingChangelogDir = findExistingChangelogDir(project, scope) ?: return null
        return createChangelogDirPath(existingChangelogDir.virtualFile, isMainChangeLogTemplate)
    }

    /**
     * Changelogs from every searcher are gathered before choosing. The first one whose source root
     * resolves wins, so the result depends on searcher and result order. The returned directory is
     * the source root, not the changelog's own folder.
     */
    private fun findExistingChangelogDir(project: Project, scope: GlobalSearchScope): PsiDirectory? {
        val changelogFiles: MutableList<PsiFile> = mutableListOf()
        LiquibaseSearcher.getAllImplementations(project).forEach {
            changelogFiles.addAll(it.collectChangelogFiles(scope))
        }
        return changelogFiles.firstNotNullOfOrNull { element -> HPsiUtil.getSourceRoot(element) }
    }

    fun generateTableChangeLog(dbType: DbType, vararg tableNames: String): XmlTag? {
        // Saving first lets the diff see edits still held only in open editors.
        FileDocumentManager.getInstance().saveAllDocuments()
        if (tableNames.isEmpty()) {
            return null
        }
        val liquibaseTableDiffHandler = LiquibaseIntellijDiffGenerationHandlerFactory
            .getInstance(project)
            .createTableDiffHandler(dbType, *tableNames)

        val generatedLiquibaseChangeLog = liquibaseTableDiffHandler.run()
        // Each changeSet's children are the individual change tags. A null changelog gives an
        // empty list, which the next check turns into a null result.
        val changeSets = generatedLiquibaseChangeLog?.findSubTags("changeSet")?.flatMap { it.subTags.toList() } ?: emptyList()

        if (changeSets.none { isSuitableTableTag(it, "createTable", "tableName", *tableNames) }) {
            return null
        }

        val sequenceNamesWithEntities: List<SequenceInfo> = JpabReferenceManager.getInstance(project).sequenceNamesWithEntities
        // Tags marked for deletion are all tags except: createTable, createIndex and
        // addUniqueConstraint on a requested table, addForeignKeyConstraint whose baseTableName is
        // requested, and related createSequence tags. For MysqlType the last clause is always
        // true, so every createSequence tag is deleted. Example: for table Owner, a createTable on
        // Owner's physical name is kept and an addColumn is deleted.
        val toDeleteTags = changeSets.filter { changeTag ->
            !isSuitableTableTag(changeTag, "createTable", "tableName", *tableNames)
                    && !isSuitableTableTag(changeTag, "addForeignKeyConstraint", "baseTableName", *tableNames)
                    && !isSuitableTableTag(changeTag, "createIndex", "tableName", *tableNames)
                    && !isSuitableTableTag(changeTag, "addUniqueConstraint", "tableName", *tableNames)
                    && (dbType is MysqlType || !isSuitableSequenceTag(changeTag, sequenceNamesWithEntities, *tableNames))
        }
        if (toDeleteTags.isNotEmpty()) {
            // Deleting PSI tags needs a write command. The changeSet elements stay even if all
            // their children are removed.
            WriteCommandAction.runWriteCommandAction(
                project
            ) {
                toDeleteTags.forEach(XmlTag::delete)
            }
        }

        return generatedLiquibaseChangeLog
    }

    /**
     * Coroutine version of generateTableChangeLog. Saving runs in writeAction and the tag
     * inspection in readAction. A null from the read block means no matching createTable and ends
     * the call with null.
     */
    suspend fun generateTableChangeLogAsync(dbType: DbType, tableNames: Array<out String>): XmlTag? {
        writeAction {
            FileDocumentManager.getInstance().saveAllDocuments()
        }

        if (tableNames.isEmpty()) return null

        val liquibaseTableDiffHandler = LiquibaseIntellijDiffGenerationHandlerFactory
            .getInstance(project)
            .createTableDiffHandler(dbType, *tableNames)

        // runAsync is awaited here, outside any read or write action.
        val generatedLiquibaseChangeLog = liquibaseTableDiffHandler.runAsync()

        val toDeleteTags = readAction {
            val changeSets = generatedLiquibaseChangeLog?.findSubTags("changeSet")?.flatMap { it.subTags.toList() } ?: emptyList()
            if (changeSets.none { isSuitableTableTag(it, "createTable", "tableName", *tableNames) }) {
                return@readAction null
            }
            val sequenceNamesWithEntities: List<SequenceInfo> = JpabReferenceManager.getInstance(project).sequenceNamesWithEntities
            changeSets.filter { changeTag ->
                !isSuitableTableTag(changeTag, "createTable", "tableName", *tableNames) &&
                          !isSuitableTableTag(changeTag, "addForeignKeyConstraint", "baseTableName", *tableNames) &&
                          !isSuitableTableTag(changeTag, "createIndex", "tableName", *tableNames) &&
                          !isSuitableTableTag(changeTag, "addUniqueConstraint", "tableName", *tableNames) &&
                          (dbType is MysqlType || !isSuitableSequenceTag(changeTag, sequenceNamesWithEntities, *tableNames))
            }
        } ?: return null
        if (toDeleteTags.isNotEmpty()) {
            // Removal happens in a separate write action after the read finished, so the tag list
            // was collected without holding write access.
            writeAction {
                toDeleteTags.forEach(XmlTag::delete)
            }
        }

        return generatedLiquibaseChangeLog
    }

    /**
     * Matches on the tag's local name and on exact equality between the attribute and the physical
     * name produced by the naming strategy for any requested table.
     */
    fun isSuitableTableTag(tag: XmlTag, tagName: String, tableAttrName : String, vararg tableNames: String) : Boolean {
        val namingStrategy = PhysicalNamingStrategy.getInstance(project)
        return tag.localName == tagName && tableNames.any { namingStrategy.toTableName(it) ==
                tag.getAttributeValue(tableAttrName)}
    }
    /**
     * Only createSequence tags qualify. A sequence counts when its entity's table, or the entity
     * name if no table is set, logically matches a requested table and its name matches the tag's
     * sequenceName.
     */
    private fun isSuitableSequenceTag(tag: XmlTag, sequenceNamesWithEntities : List<SequenceInfo>, vararg tableNames: String) : Boolean {
        if (tag.localName != "createSequence") {
            return false
        }

        val namingStrategy = PhysicalNamingStrategy.getInstance(project)
        //find names sequence which relate with supported tables
        val sequenceInfo = sequenceNamesWithEntities.filter {
            // Sequences without an entity, or whose resolved name is null or empty, are filtered
            // out.
            val sequenceTable = it.entity?.let { e -> e.table ?: e.name }
            if (sequenceTable.isNullOrEmpty()) return@filter false

            // Comparison goes through the naming strategy, so a logical name and its physical form
            // are treated as equal.
            tableNames.any { table -> namingStrategy.compareLogicalWithPhysicalTableNames(sequenceTable, table) }
        }
        //check if sequences equals
        return sequenceInfo.any { namingStrategy.compareSequence(tag.getAttribute("sequenceName")?.value, it.name) }
    }

    /**
     * @param dirPath           directory where located changelog
     * @param existChangeLogNames names of existing database change logs
     * @param isMainChangeLogTemplate is a main changelog.creating or adding
     */
    fun generateChangeLogName(
        dirPath: String?,
        existChangeLogNames: Collection<String>,
        isMainChangeLogTemplate: Boolean = true
        ): String {
        // The main or secondary name template is chosen by the flag. Directory and existing names
        // are passed on to FormatterTemplate.
        val databaseMigrationState = DatabaseMigrationConfig.getInstance(project).state
        val changeLogNameTemplate = if(isMainChangeLogTemplate) databaseMigrationState.mainChangeLogName
            else databaseMigrationState.secondaryChangeLogName
        return createFormatterTemplate(changeLogNameTemplate, dirPath, existChangeLogNames).run()
    }

    fun createFormatterTemplate(
        content: String,
        dirPath: String? = null,
        existFileNames: Collection<String> = emptyList(),
    ): FormatterTemplate {
        // The build version is only looked up when the template references the semantic version
        // variable. A missing version falls back to 0.0.1.
        val templateVariables = if (content.contains("\${$SEMANTIC_VERSION_VAR_NAME")) {
            val buildVersion = ExternalSystemInfo.findBuildVersion(project) ?: BuildVersion("0.0.1", 0, 0, 1)
            mapOf(SEMANTIC_VERSION_VAR_NAME to buildVersion)
        } else emptyMap()

        return FormatterTemplate(content, templateVariables, dirPath, existFileNames)
    }

    /**
     * Renders the main or secondary directory template with no directory or existing-name context.
     */
    private fun completeChangeLogDirTemplate(isMainChangeLogTemplate: Boolean = true): String {
        val databaseMigrationState = DatabaseMigrationConfig.getInstance(project).state
        val completeDirTemplate: String = if(isMainChangeLogTemplate)
            databaseMigrationState.mainChangeLogDir
            else databaseMigrationState.secondaryChangeLogDir
        return createFormatterTemplate(completeDirTemplate).run()
    }

    /**
     * try to find source root in project for changelog and create dir from it
     */
    private fun generateFirstChangeLogDirName(module: Module, isMainChangeLogTemplate: Boolean): String {
        // Fails with IllegalStateException when the module has neither resource nor source roots.
        val firstChangelogMainSourceRoot = findSourceRootForChangelog(module)
            ?: throw IllegalStateException("Project doesn't contain source or resource directories")
        return createChangelogDirPath(firstChangelogMainSourceRoot, isMainChangeLogTemplate)
    }

    private fun findSourceRootForChangelog(module: Module): VirtualFile? {
        val moduleRootManager = ModuleRootManager.getInstance(module)
        // Resource roots are preferred. Source roots are read only when the module has no resource
        // roots, and the first root is used.
        return moduleRootManager.getSourceRoots(JavaModuleSourceRootTypes.RESOURCES)
            .ifEmpty { moduleRootManager.getSourceRoots(JavaModuleSourceRootTypes.SOURCES) }
            .firstOrNull()
    }

    /**
     * try to find source root in project for changelog and create dir from it
     */
    private fun generateFirstChangeLogDirName(isMainChangeLogTemplate: Boolean): String {
        // Same fallback project-wide: resource roots first, then all Java source root types. The
        // first returned root is used.
        var projectSources = JpbVfsUtil.getProjectSourceRoots(
            project,
            setOf(JavaResourceRootType.RESOURCE)
        )
        if (projectSources.isEmpty()) {
            projectSources = JpbVfsUtil.getProjectSourceRoots(
                project,
                setOf(*JavaModuleSourceRootTypes.SOURCES.toTypedArray())
            )
        }
        if (projectSources.isEmpty()) {
            throw IllegalStateException("Project doesn't contain source or resource directories")
        }
        return createChangelogDirPath(projectSources[0], isMainChangeLogTemplate)
    }

    private fun createChangelogDirPath(root: VirtualFile, isMainChangeLogTemplate: Boolean): String {
        // Example: root /p/src/main/resources and a template rendering to db/changelog give
        // /p/src/main/resources/db/changelog.
        return root.path + "/" + completeChangeLogDirTemplate(isMainChangeLogTemplate)
    }
}
