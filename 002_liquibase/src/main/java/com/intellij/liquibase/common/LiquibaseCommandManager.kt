package com.intellij.liquibase.common

import com.intellij.jpa.jpb.model.core.es.BuildVersion
import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.liquibase.common.config.DatabaseMigrationConfig
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import java.io.OutputStream
import liquibase.database.Database
import liquibase.resource.CompositeResourceAccessor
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

  companion object {
    fun getInstance(project: Project): LiquibaseCommandManager = project.getService(LiquibaseCommandManager::class.java)
  }
}
