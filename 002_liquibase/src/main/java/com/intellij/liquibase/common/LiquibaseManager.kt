package com.intellij.liquibase.common

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

/**
 * The project's Spring Boot Liquibase settings.
 */
@Service(Service.Level.PROJECT)
class LiquibaseManager(val project: Project) {
  /**
   * The `spring.liquibase.change-log` path of the application properties or yaml, without `classpath:`.
   */
  fun findMainChangeLogSpringPropertyPath(): String? = TODO("[location]")

  /**
   * The given resource path if it exists.
   */
  fun getSpringChangeLogPath(path: String): String? = TODO("[location]")

  companion object {
    fun getInstance(project: Project): LiquibaseManager = project.getService(LiquibaseManager::class.java)
  }
}
