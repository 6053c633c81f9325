package com.intellij.liquibase.common

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.liquibase.common.gui.DiffScope
import com.intellij.openapi.project.Project

/**
 * The JPA entities of a persistence unit (or of the whole project) in a diff scope, optionally
 * narrowed to some tables, as the reference model of a diff.
 */
class JpaLiquibaseGenerationContext(
  val project: Project,
  dbType: DbType,
  val dependentDatabases: List<DbType>,
  val persistenceUnitName: String?,
  val diffScope: DiffScope,
  vararg val tableName: String
) : LiquibaseGenerationContext(dbType) {

  override val liquibaseProperties: Set<LiquibaseProperty>
    get() = TODO("[diff]")
}
