package com.intellij.liquibase.common

import com.intellij.jpa.jpb.model.core.es.BuildVersion
import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.ui.component.ProjectBrowseDirectoryField
import com.intellij.liquibase.common.config.DatabaseMigrationConfig
import com.intellij.liquibase.common.config.LogLevel
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import java.io.OutputStream
import java.io.Writer
import java.util.logging.Level
import java.util.logging.Logger
import liquibase.Contexts
import liquibase.LabelExpression
import liquibase.Liquibase
import liquibase.database.Database
import liquibase.database.DatabaseFactory
import liquibase.resource.CompositeResourceAccessor
import liquibase.resource.DirectoryResourceAccessor
import liquibase.util.LiquibaseUtil

/**
 * Creates Liquibase databases and runs Liquibase commands for the project.
 */
@Service(Service.Level.PROJECT)
class LiquibaseCommandManager(val project: Project) {

  /**
   * The database for the connection properties, with the object that must be closed with it.
   */
  fun createDatabase(dbProperties: DbProperties): Pair<Database, Any?> = TODO("[diff]")

  fun createDatabase(fileOpener: CompositeResourceAccessor, url: String, username: String?, password: String?,
                     driver: String?, dbType: DbType?): Database = TODO("[diff]")

  fun createFileOpener(dbProperties: DbProperties): CompositeResourceAccessor = TODO("[diff]")

  /**
   * Writes the changelog that brings the target database to the reference database.
   */
  fun generateDiffChangeLog(outputStream: OutputStream, referenceDatabase: Database, targetDatabase: Database): Unit = TODO("[diff]")

  /**
   * Runs the block with the Liquibase version of the settings, or else of the Liquibase library.
   */
  fun <T> computeWithVersion(block: (BuildVersion?) -> T): T {
    val version = DatabaseMigrationConfig.getInstance(project).state.liquibaseVersion ?: LiquibaseUtil.getBuildVersion()
    val n = Regex("""(\d+)\.(\d+)(?:\.(\d+))?""").find(version)?.groupValues
    return block(n?.let { BuildVersion(version, it[1].toInt(), it[2].toInt(), it[3].toIntOrNull() ?: 0) })
  }

  /**
   * Opens the live database of the connection properties, runs the block and closes the database.
   */
  fun runLiquibaseDbCommandProcessor(dbProperties: DbProperties,
                                     block: (Database, CompositeResourceAccessor) -> Unit): Unit = TODO("[sql]")

  /**
   * Runs Liquibase update of the changelog on the live database, or only writes the update's SQL to [sql].
   */
  fun update(dbProperties: DbProperties, changeLog: VirtualFile, contexts: String?, labels: String?, logLevel: LogLevel?,
             sql: Writer? = null) {
    logLevel?.let { Logger.getLogger("liquibase").level = Level.parse(it.name) }
    val root = ProjectBrowseDirectoryField.guessRoots(project, null)
      .firstOrNull { VfsUtil.getRelativePath(changeLog, it) != null } ?: changeLog.parent
    val accessor = DirectoryResourceAccessor(VfsUtil.virtualToIoFile(root))
    runWithPluginClassLoader {
      val database = DatabaseFactory.getInstance()
        .openDatabase(dbProperties.url, dbProperties.user, dbProperties.password, null, accessor)
      Liquibase(VfsUtil.getRelativePath(changeLog, root), accessor, database).use {
        if (sql == null) it.update(Contexts(contexts), LabelExpression(labels))
        else it.updateSql(Contexts(contexts), LabelExpression(labels), sql)
      }
    }
  }

  companion object {
    fun getInstance(project: Project): LiquibaseCommandManager = project.getService(LiquibaseCommandManager::class.java)
  }
}
