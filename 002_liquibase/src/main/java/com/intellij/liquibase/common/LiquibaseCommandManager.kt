package com.intellij.liquibase.common

import com.intellij.jpa.jpb.model.core.es.BuildVersion
import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import java.io.OutputStream
import liquibase.database.Database
import liquibase.resource.CompositeResourceAccessor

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

  fun <T> computeWithVersion(block: (BuildVersion?) -> T): T = TODO("[preview]")

  /**
   * Opens the live database of the connection properties, runs the block and closes the database.
   */
  fun runLiquibaseDbCommandProcessor(dbProperties: DbProperties,
                                     block: (Database, CompositeResourceAccessor) -> Unit) {
    runWithPluginClassLoader {
      val database = createDatabase(dbProperties).first
      try {
        block(database, createFileOpener(dbProperties))
      }
      finally {
        database.close()
      }
    }
  }

  companion object {
    fun getInstance(project: Project): LiquibaseCommandManager = project.getService(LiquibaseCommandManager::class.java)
  }
}
