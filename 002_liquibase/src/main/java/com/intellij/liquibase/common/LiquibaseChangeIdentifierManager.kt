package com.intellij.liquibase.common

import com.intellij.liquibase.common.config.LiquibaseChangeIdentifier
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import liquibase.change.Change

@Service(Service.Level.PROJECT)
class LiquibaseChangeIdentifierManager {
  fun createIdentifier(change: Change): LiquibaseChangeIdentifier? = TODO("[sql]")

  companion object {
    fun getInstance(project: Project): LiquibaseChangeIdentifierManager =
      project.getService(LiquibaseChangeIdentifierManager::class.java)
  }
}
