package com.intellij.liquibase.common

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.model.EntityPsi
import com.intellij.liquibase.common.ddl.LiquibaseGenerator
import com.intellij.openapi.project.Project
import java.util.UUID
import liquibase.database.Database
import liquibase.datatype.DataTypeFactory

/**
 * What a diff generation compares: the reference model, its main DBMS and the cross-DBMS
 * properties of the changelog. The reference database finds it by id in the registry.
 */
abstract class LiquibaseGenerationContext(val project: Project, val mainDbType: DbType, val dependentDatabases: List<DbType>) {
  val id: String = UUID.randomUUID().toString()

  /** The entities whose tables the reference model holds. */
  abstract val entities: List<EntityPsi>

  /** Per column type description that differs between the dependent DBMSs: one property per DBMS. */
  private val typeProperties: Map<String, List<LiquibaseProperty>> by lazy {
    if (dependentDatabases.size < 2) return@lazy emptyMap()
    LiquibaseGenerator(project).getColumnTypes(entities).associateWith { type ->
      val name = type.replace(Regex("\\W+"), "_").trim('_') + "_type"
      dependentDatabases.map { it.toDatabase() }.map { LiquibaseProperty(name, toDatabaseType(type, it), it.shortName) }
    }.filterValues { properties -> properties.distinctBy { it.value }.size > 1 }
  }

  val liquibaseProperties: Set<LiquibaseProperty>
    get() = typeProperties.values.flatten().toSet()

  /** The type of a column of this description in the changelog: a `${property}` or the main DBMS's type. */
  fun getColumnType(description: String): String =
    typeProperties[description]?.let { "\${${it.first().name}}" } ?: toDatabaseType(description, mainDbType.toDatabase())

  private fun toDatabaseType(description: String, database: Database) =
    DataTypeFactory.getInstance().fromDescription(description, database).toDatabaseDataType(database).toString()
}
