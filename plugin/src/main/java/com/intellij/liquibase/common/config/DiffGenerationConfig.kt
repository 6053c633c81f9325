/*
 * Remembers the update dialog's last connection, log level and changelog path for each project.
 */
package com.intellij.liquibase.common.config

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

/**
 * The last choices of the update dialog, kept per project.
 */
@Service(Service.Level.PROJECT)
class DiffGenerationConfig {
  var updateDbConnectionName: String? = null
  var updateLogLevel: LogLevel? = null
  var updateChangeLogPath: String? = null

  companion object {
    fun getInstance(project: Project): DiffGenerationConfig = project.getService(DiffGenerationConfig::class.java)

    /**
     * Falls back to "liquibase" when the user.name system property is unset.
     */
    fun getDefaultChangeSetAuthor(): String = System.getProperty("user.name") ?: "liquibase"
  }
}
