package com.intellij.liquibase.common.config

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

/**
 * The change tag settings of a project; a tag with no entry goes to the main changelog.
 */
@Service(Service.Level.PROJECT)
class LiquibaseChangesConfig {
  val changes: MutableList<LiquibaseChange> = mutableListOf()

  fun findChangeByTagName(tagName: String?): LiquibaseChange? = changes.firstOrNull { it.tagName == tagName }

  companion object {
    fun getInstance(project: Project): LiquibaseChangesConfig = project.getService(LiquibaseChangesConfig::class.java)
  }
}
