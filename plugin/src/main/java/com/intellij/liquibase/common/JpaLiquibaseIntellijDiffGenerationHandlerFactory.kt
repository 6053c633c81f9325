package com.intellij.liquibase.common

import com.intellij.jpa.jpb.model.core.model.dbprop.MockDbProperties
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.openapi.project.Project

/**
 * Creates handlers that diff the JPA entities against an empty database of a dialect.
 */
class JpaLiquibaseIntellijDiffGenerationHandlerFactory(val project: Project) : LiquibaseIntellijDiffGenerationHandlerFactory {
  override fun createTableDiffHandler(dbType: DbType, vararg tableName: String): LiquibaseIntellijDiffGenerationHandler =
    JpaLiquibaseIntellijDiffGenerationHandler(project, MockDbProperties(dbType), tableName = arrayOf(*tableName))
}
