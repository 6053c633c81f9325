/*
 * Identifies a Liquibase change by its changeSet's id and author plus the change's position within
 * that changeSet.
 */
package com.intellij.liquibase.common

import com.intellij.liquibase.common.config.LiquibaseChangeIdentifier
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import liquibase.change.Change

@Service(Service.Level.PROJECT)
class LiquibaseChangeIdentifierManager {
  /** Null for a change outside any changeSet. */
  fun createIdentifier(change: Change): LiquibaseChangeIdentifier? {
    val changeSet = change.changeSet ?: return null
    // The position is found by identity rather than equality, so a change that its changeSet does
    // not list gets -1.
    return LiquibaseChangeIdentifier(changeSet.id, changeSet.author, changeSet.changes.indexOfFirst { it === change })
  }

  companion object {
    fun getInstance(project: Project): LiquibaseChangeIdentifierManager =
      project.getService(LiquibaseChangeIdentifierManager::class.java)
  }
}
