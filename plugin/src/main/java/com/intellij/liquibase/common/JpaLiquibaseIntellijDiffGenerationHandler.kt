/*
 * Generates a Liquibase diff changelog from the JPA model. The constructor normalises the database
 * properties before the parent handler uses them, and createContext builds a JPA context naming
 * the target database and any extra DBMS types. After the parent produces the changelog tag,
 * runAsync and run both set a quoting-strategy attribute on it. In test mode they also save the
 * backing document.
 */
package com.intellij.liquibase.common

import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.liquibase.common.config.DatabaseMigrationConfig
import com.intellij.liquibase.common.gui.DiffScope
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.writeAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.xml.XmlTag

class JpaLiquibaseIntellijDiffGenerationHandler(
  project: Project, dbProperties: DbProperties,
  val persistenceUnitName: String? = null,
  private val diffScope: DiffScope = DiffScope.AllPlaces,
  val tableName: Array<String>,
  changeLogFilePath: String? = null,
  val isCrossDbmsSupport: Boolean = true
) : LiquibaseIntellijDiffGenerationHandler(project, DbProperties.prepareDbProperties(project, dbProperties), changeLogFilePath) {

  override fun createContext(): LiquibaseGenerationContext {
    val databaseMigrationConfigState = DatabaseMigrationConfig.getInstance(project).state
    // Enabled configured DBMS plus the current one, when cross-DBMS support is on
    val dependentDatabases =
      if (isCrossDbmsSupport) DbType.getUniqueMainTypes().filter {
        databaseMigrationConfigState.databaseInfos.any { dbInfo -> dbInfo.dbmsId == it.id && dbInfo.isEnabled }
        || it == DbType.getMainType(dbProperties.type)
      }.reversed() else emptyList()
    
    // tableName is spread as varargs, so an empty array passes no table names.
    return JpaLiquibaseGenerationContext(
      project,
      dbProperties.type, dependentDatabases, persistenceUnitName,
      diffScope,
      *tableName
    )
  }

  override suspend fun runAsync(): XmlTag? {
    val result = super.runAsync()
    // PSI must be read inside a read action; this is null when there is no tag or the tag is not
    // backed by a file.
    val fileForDocument = readAction { result?.containingFile?.virtualFile }

    // The attribute is only written for a named tag inside a real file, and the write needs a
    // write action.
    if (result != null && (readAction { result.name.isNotBlank() } && fileForDocument != null)) {
      writeAction {
        result.setAttribute("objectQuotingStrategy", "QUOTE_ONLY_RESERVED_WORDS")
      }

      // Saving the document makes the file on disk include the new attribute.
      if (testMode) {
        val documentManager = FileDocumentManager.getInstance()
        documentManager.getDocument(fileForDocument)?.let { documentManager.saveDocument(it) }
      }
    }

    return result
  }

  override fun run(): XmlTag? {
    val result = super.run()
    val fileForDocument: VirtualFile? = result?.containingFile?.virtualFile
    if (result != null && (result.name.isNotBlank() && fileForDocument != null)) {

      // The synchronous path wraps the change in a write command instead of a plain write action.
      WriteCommandAction.writeCommandAction(project).run<Throwable> {
        result.setAttribute("objectQuotingStrategy", "QUOTE_ONLY_RESERVED_WORDS")
      }

      if (testMode) {
        val documentManager = FileDocumentManager.getInstance()
        documentManager.getDocument(fileForDocument)?.let { documentManager.saveDocument(it) }
      }
    }
    return result
  }
}
