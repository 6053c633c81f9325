package liquibase.ext.intellij.database

import com.intellij.jpa.jpb.model.model.Entity
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.liquibase.common.LiquibaseGenerationContext
import com.intellij.liquibase.common.LiquibaseModelObjectFactory
import com.intellij.liquibase.common.ddl.LiquibaseGenerator
import liquibase.database.AbstractJdbcDatabase
import liquibase.database.DatabaseConnection

/**
 * The IDE's entity model as a Liquibase database: the reference side of a diff.
 */
class IntellijDatabase : AbstractJdbcDatabase() {
  val generationContext: LiquibaseGenerationContext
    get() = TODO("[diff]")
  val liquibaseGenerator: LiquibaseGenerator
    get() = TODO("[diff]")
  val dbObjectFactory: LiquibaseModelObjectFactory
    get() = TODO("[diff]")
  val entitiesToProcess: List<Entity>
    get() = TODO("[diff]")
  val ormEntitiesToProcess: List<OrmEntity>
    get() = TODO("[diff]")
  val ormFramework: OrmFramework
    get() = TODO("[diff]")

  fun findOrmEntityByTableName(tableName: String): OrmEntity? = TODO("[diff]")

  fun findEntityByTableName(tableName: String): Entity? = TODO("[diff]")

  override fun isCorrectDatabaseImplementation(conn: DatabaseConnection): Boolean = TODO("[diff]")
  override fun getDefaultDriver(url: String): String? = TODO("[diff]")
  override fun getShortName(): String = TODO("[diff]")
  override fun getDefaultDatabaseProductName(): String = TODO("[diff]")
  override fun getDefaultPort(): Int = TODO("[diff]")
  override fun supportsInitiallyDeferrableColumns(): Boolean = TODO("[diff]")
  override fun supportsTablespaces(): Boolean = TODO("[diff]")
  override fun getPriority(): Int = TODO("[diff]")
}
