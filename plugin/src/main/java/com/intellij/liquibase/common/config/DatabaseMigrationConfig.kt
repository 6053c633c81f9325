/*
 * Holds a project's changelog settings in one mutable State object: directories, name templates,
 * file type, Liquibase version and extra DBMS entries.
 */
package com.intellij.liquibase.common.config

import com.intellij.liquibase.common.LiquibaseFileType
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

/**
 * The plug-in's changelog settings of a project.
 */
@Service(Service.Level.PROJECT)
class DatabaseMigrationConfig {
  var state = State()

  class State {
    // The main and secondary changelogs default to the same directory, so only their names tell
    // them apart.
    var mainChangeLogDir: String = "db/changelog"
    var secondaryChangeLogDir: String = "db/changelog"
    // The escaped dollar signs keep the placeholder literal instead of starting Kotlin string
    // interpolation.
    var mainChangeLogName: String = "changelog-\$INCREMENT_LOCATION\$"
    var secondaryChangeLogName: String = "changelog-secondary-\$INCREMENT_LOCATION\$"
    var liquibaseFileType: LiquibaseFileType? = LiquibaseFileType.XML
    var liquibaseVersion: String? = null
    // Starts empty, so no extra DBMS is covered until one is added.
    var databaseInfos: MutableList<DatabaseInfo> = mutableListOf()
  }

  /**
   * A DBMS whose types the changelog also covers when enabled.
   */
  data class DatabaseInfo(var dbmsId: String, var isEnabled: Boolean = true)

  companion object {
    fun getInstance(project: Project): DatabaseMigrationConfig = project.getService(DatabaseMigrationConfig::class.java)
  }
}
