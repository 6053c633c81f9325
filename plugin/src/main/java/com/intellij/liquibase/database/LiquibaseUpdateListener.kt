/*
 * When a Liquibase update process ends, asks the project's database factory, if one exists, to
 * refresh the data source the update ran against.
 */
package com.intellij.liquibase.database

import com.intellij.execution.process.ProcessEvent
import com.intellij.jpa.jpb.model.core.model.AbstractRdbmsStore
import com.intellij.liquibase.common.UltimateDatabaseFactory
import com.intellij.openapi.project.Project
import com.intellij.liquibase.action.LiquibaseUpdateListener as ActionLiquibaseUpdateListener

class LiquibaseUpdateListener(val project: Project) : ActionLiquibaseUpdateListener {
  override fun processTerminated(dataStore: AbstractRdbmsStore, event: ProcessEvent) {
    // An exit code of -1 returns early and leaves the data source unrefreshed.
    if (event.exitCode == -1) return
    // A null factory skips the refresh, and the completion callback does nothing.
    UltimateDatabaseFactory.getInstance(project)?.refreshDataSource(dataStore) { }
  }

}
