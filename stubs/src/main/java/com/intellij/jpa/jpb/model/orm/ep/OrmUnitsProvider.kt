// Stand-in for the IDE host: the persistence units the project registered for a framework.
package com.intellij.jpa.jpb.model.orm.ep

import com.intellij.jpa.jpb.model.JpaModel
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.jpa.jpb.model.orm.model.OrmUnit
import com.intellij.openapi.project.Project

class OrmUnitsProvider(private val framework: OrmFramework) {
  fun getUnits(project: Project): List<OrmUnit>? = JpaModel.getInstance(project).units.filter { it.ormFramework == framework }

  companion object {
    fun getForFramework(framework: OrmFramework): OrmUnitsProvider? = OrmUnitsProvider(framework)
  }
}
