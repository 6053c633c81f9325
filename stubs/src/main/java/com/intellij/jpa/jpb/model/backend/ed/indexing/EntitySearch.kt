// Stand-in for the IDE host: finds the project's entity classes.
package com.intellij.jpa.jpb.model.backend.ed.indexing

import com.intellij.jpa.jpb.model.JpaModel
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope

class EntitySearch(val project: Project) {
  fun getEntities(scope: GlobalSearchScope): List<PsiClass> =
    JpaModel.getInstance(project).entities.map { it.psiClass }
      .filter { c -> c.containingFile?.virtualFile?.let { scope.contains(it) } == true }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): EntitySearch = project.getService(EntitySearch::class.java)
  }
}
