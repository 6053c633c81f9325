package com.intellij.liquibase.common

import com.intellij.database.util.DbUtil
import com.intellij.jpa.jpb.model.core.model.AbstractRdbmsStore
import com.intellij.openapi.project.Project

/**
 * Access to the IDE's database tool, when the project has it.
 */
class UltimateDatabaseFactory(val project: Project) {
  /**
   * Asks the database tool to re-read the data source of the store, then calls back.
   */
  fun refreshDataSource(store: AbstractRdbmsStore, callback: () -> Unit) {
    DbUtil.refresh(DbUtil.findDataSource(project, store.id) ?: return, callback)
  }

  companion object {
    fun getInstance(project: Project): UltimateDatabaseFactory? =
      runCatching { Class.forName("com.intellij.database.util.DbUtil") }.map { UltimateDatabaseFactory(project) }.getOrNull()
  }
}
