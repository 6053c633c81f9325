// Stand-in for the IDE host: finds the project's entity classes.
package com.intellij.jpa.jpb.model.backend.ed.indexing

import com.intellij.jpa.jpb.model.JpaModel
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope

class EntitySearch(val project: Project) {
  fun getEntities(scope: GlobalSearchScope) = JpaModel.getInstance(project).entities.map { it.psiClass }.filter { scope.contains(it.containingFile.virtualFile) }

  companion object {
    fun getInstance(project: Project): EntitySearch = project.getService(EntitySearch::class.java)
  }
}
