package com.intellij.liquibase.common

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.openapi.project.Project

/**
 * Creates diff generation handlers
 *
 */
interface LiquibaseIntellijDiffGenerationHandlerFactory {
  /**
   * Creates a handler that limits the diff to the named tables for the given database type.
   */
  abstract fun createTableDiffHandler(dbType: DbType, vararg tableName: String): LiquibaseIntellijDiffGenerationHandler

  companion object {
    /**
     * Gets intellij handler factory instance
     *
     * @param project current intellij idea project
     * @return intellij handler factory instance
     */
    fun getInstance(project: Project): LiquibaseIntellijDiffGenerationHandlerFactory =
      project.getService(LiquibaseIntellijDiffGenerationHandlerFactory::class.java)
  }
}
