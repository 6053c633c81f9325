package com.intellij.liquibase.action

import com.intellij.execution.process.ProcessEvent
import com.intellij.jpa.jpb.model.core.model.AbstractRdbmsStore

/**
 * Told when a Liquibase update on a data store has finished, with the exit code of the run.
 */
interface LiquibaseUpdateListener {
  fun processTerminated(dataStore: AbstractRdbmsStore, event: ProcessEvent)
}
