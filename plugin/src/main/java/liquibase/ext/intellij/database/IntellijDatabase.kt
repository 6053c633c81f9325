/*
 * Presents the entity model of a generation context as a Liquibase database and delegates all
 * dialect behavior to the wrapped database. The context, generator and entity list are read
 * through the IntellijConnection on each access. Tables are matched to entities by the project's
 * physical naming strategy.
 */
package liquibase.ext.intellij.database

import com.intellij.jpa.jpb.model.liquibase.ns.PhysicalNamingStrategy
import com.intellij.jpa.jpb.model.model.Entity
import com.intellij.jpa.jpb.model.model.EntityPsi
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmFramework
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.liquibase.common.LiquibaseGenerationContext
import com.intellij.liquibase.common.LiquibaseModelObjectFactory
import com.intellij.liquibase.common.ddl.LiquibaseGenerator
import liquibase.database.Database
import liquibase.database.DatabaseConnection
import liquibase.ext.intellij.database.connection.IntellijConnection

/**
 * The IDE's entity model as a Liquibase database: the reference side of a diff. Its SQL dialect is
 * the delegate's; it is no JDBC database, so only the plug-in's snapshot generators read it.
 */
class IntellijDatabase(override val delegate: Database, private val connection: IntellijConnection) : DatabaseWrapper, Database by delegate {
  val generationContext: LiquibaseGenerationContext
    get() = connection.generationContext
  val liquibaseGenerator: LiquibaseGenerator
    get() = connection.liquibaseGenerator
  val dbObjectFactory = LiquibaseModelObjectFactory()
  val entitiesToProcess: List<Entity>
    get() = generationContext.entities
  /**
   * Builds new OrmEntity wrappers on every access.
   */
  val ormEntitiesToProcess: List<OrmEntity>
    get() = generationContext.entities.map { OrmEntity(it) }
  val ormFramework: OrmFramework
    get() = JpaOrmFramework

  fun findOrmEntityByTableName(tableName: String): OrmEntity? = findEntityByTableName(tableName)?.let { OrmEntity(it) }

  /**
   * Returns the first entity whose table name, or its entity name when no table is set, matches
   * under the naming strategy's comparison; null when none does.
   */
  fun findEntityByTableName(tableName: String): EntityPsi? = generationContext.entities.firstOrNull {
    PhysicalNamingStrategy.getInstance(connection.project).compareLogicalWithPhysicalTableNames(it.table ?: it.name, tableName)
  }

  /**
   * Overrides the delegated getter so that the database reports the IntellijConnection.
   */
  override fun getConnection(): DatabaseConnection = connection
}
