/*
 * Reads the Spring Boot Liquibase change-log location from the project's resource roots, and
 * checks whether a resource path exists under any of them. Roots are tried in order and the first
 * one that yields a value wins. Within a root, application.properties is read first. If that file
 * is missing or lacks the key, application.yml or else application.yaml is read.
 */
package com.intellij.liquibase.common

import com.intellij.jpa.jpb.model.core.util.JpbVfsUtil
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.jps.model.java.JavaResourceRootType
import org.yaml.snakeyaml.Yaml
import java.util.Properties

/**
 * The project's Spring Boot Liquibase settings.
 */
@Service(Service.Level.PROJECT)
class LiquibaseManager(val project: Project) {
  /**
   * The `spring.liquibase.change-log` path of the application properties or yaml, without `classpath:`.
   */
  fun findMainChangeLogSpringPropertyPath(): String? = resourceRoots().firstNotNullOfOrNull { root ->
    root.findChild("application.properties")?.let { f ->
      Properties().apply { load(f.contentsToByteArray().inputStream()) }.getProperty("spring.liquibase.change-log")
    } ?: listOf("application.yml", "application.yaml").firstNotNullOfOrNull { root.findChild(it) }?.let { f ->
      listOf("spring", "liquibase", "change-log").fold(Yaml().load<Any?>(f.contentsToByteArray().inputStream())) { m, k -> (m as? Map<*, *>)?.get(k) } as? String
    }
  }?.removePrefix("classpath:")?.trimStart('/')

  /**
   * The given resource path if it exists.
   */
  fun getSpringChangeLogPath(path: String): String? = path.takeIf { p -> resourceRoots().any { it.findFileByRelativePath(p) != null } }

  /**
   * Only Java resource roots are searched, so a change-log under a plain source root is not found.
   */
  private fun resourceRoots(): List<VirtualFile> = JpbVfsUtil.getProjectSourceRoots(project, setOf(JavaResourceRootType.RESOURCE))

  companion object {
    // The service is project-level, so each project gets its own instance.
    fun getInstance(project: Project): LiquibaseManager = project.getService(LiquibaseManager::class.java)
  }
}
