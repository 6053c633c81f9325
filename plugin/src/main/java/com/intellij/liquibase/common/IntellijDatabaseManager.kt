package com.intellij.liquibase.common

import com.intellij.jpa.jpb.model.model.Entity
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import liquibase.ext.intellij.database.connection.IntellijConnection

/**
 * Finds what a reference database of the plug-in models.
 */
@Service(Service.Level.PROJECT)
class IntellijDatabaseManager(val project: Project) {
  /**
   * The entities of the generation context behind the connection.
   */
  fun collectEntitiesToProcess(connection: IntellijConnection): List<Entity> = connection.generationContext.entities

  companion object {
    fun getInstance(project: Project): IntellijDatabaseManager = project.getService(IntellijDatabaseManager::class.java)
  }
}
