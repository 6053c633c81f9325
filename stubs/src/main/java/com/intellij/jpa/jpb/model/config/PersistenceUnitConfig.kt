// Stand-in for the IDE host: per persistence unit settings of the project.
package com.intellij.jpa.jpb.model.config

import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

class PersistenceUnitConfig {
  class UnitSettings(var defaultIncludeChangeLogFile: String? = null)

  /** Settings by unit name. */
  val units = ConcurrentHashMap<String, UnitSettings>()

  fun findByName(name: String?) = name?.let { units[it] }

  companion object {
    fun getInstance(project: Project): PersistenceUnitConfig = project.getService(PersistenceUnitConfig::class.java)
  }
}
