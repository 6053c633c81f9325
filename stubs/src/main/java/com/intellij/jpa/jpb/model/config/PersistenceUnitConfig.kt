// Stand-in for the IDE host: per persistence unit settings of the project.
package com.intellij.jpa.jpb.model.config

import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

class PersistenceUnitConfig {
  class UnitSettings(val name: String) {
    var defaultIncludeChangeLogFile: String? = null
  }

  private val units = ConcurrentHashMap<String, UnitSettings>()

  fun findByName(name: String?): UnitSettings? = name?.let { units[it] }

  fun getOrCreate(name: String): UnitSettings = units.getOrPut(name) { UnitSettings(name) }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): PersistenceUnitConfig = project.getService(PersistenceUnitConfig::class.java)
  }
}
