/*
 * A Liquibase connection that carries only a URL naming a generation context. The context is
 * looked up in the registry from the text after generationContext= on each access, and the
 * generator is built from it on first use. Transaction and lifecycle calls do nothing, and the
 * connection reports itself as an open JPA product with version zero.
 */
package liquibase.ext.intellij.database.connection

import com.intellij.liquibase.common.LiquibaseGenerationContext
import com.intellij.liquibase.common.LiquibaseGenerationContextRegistry
import com.intellij.liquibase.common.ddl.LiquibaseGenerator
import com.intellij.openapi.project.Project
import java.sql.Driver
import java.util.Properties
import liquibase.database.Database
import liquibase.database.DatabaseConnection
import liquibase.servicelocator.PrioritizedService

/**
 * The connection of a reference database to the IDE's model of a generation context, whose id
 * the URL `jpab?generationContext=<id>` carries.
 */
class IntellijConnection(val project: Project, private val url: String) : DatabaseConnection {
  /**
   * The !! throws when the registry has no context for the id, e.g. for jpab?generationContext=42
   * when no context 42 is registered.
   */
  val generationContext: LiquibaseGenerationContext
    get() = LiquibaseGenerationContextRegistry.getInstance().findContext(url.substringAfter("generationContext="))!!
  /**
   * Built lazily, so the context is resolved only when the generator is first needed.
   */
  val liquibaseGenerator: LiquibaseGenerator by lazy { LiquibaseGenerator(project, generationContext) }

  override fun getPriority() = PrioritizedService.PRIORITY_DEFAULT
  override fun open(url: String, driverObject: Driver?, driverProperties: Properties?) {}
  override fun close() {}
  override fun commit() {}
  override fun getAutoCommit() = false
  override fun getCatalog(): String? = null
  override fun nativeSQL(sql: String) = sql
  override fun rollback() {}
  override fun setAutoCommit(autoCommit: Boolean) {}
  override fun getDatabaseProductName() = "JPA"
  override fun getDatabaseProductVersion() = ""
  override fun getDatabaseMajorVersion() = 0
  override fun getDatabaseMinorVersion() = 0
  override fun getURL() = url
  override fun getConnectionUserName(): String? = null
  override fun isClosed() = false
  override fun attached(database: Database) {}
}
