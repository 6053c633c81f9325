// Stand-in for the IDE host: the project's JPA model (entities and persistence units), filled by whoever opens the project.
package com.intellij.jpa.jpb.model

import com.intellij.jpa.jpb.model.core.util.JpbVfsUtil
import com.intellij.jpa.jpb.model.model.EntityPsi
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmUnit
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiManager
import java.util.concurrent.CopyOnWriteArrayList
import org.jetbrains.jps.model.java.JavaModuleSourceRootTypes

class JpaModel(val project: Project) {
  val entities = CopyOnWriteArrayList<EntityPsi>()
  val units = CopyOnWriteArrayList<OrmUnit>()

  /** Registers the entity of class fqn, whose .java or .kt file must be in a source root of the project. */
  fun addEntity(fqn: String, table: String?): EntityPsi {
    val path = fqn.replace('.', '/')
    val file = JpbVfsUtil.getProjectSourceRoots(project, JavaModuleSourceRootTypes.SOURCES)
      .flatMap { root -> listOf(".java", ".kt").mapNotNull { root.findFileByRelativePath(path + it) } }.firstOrNull()
      ?: throw IllegalArgumentException("No source file of $fqn in the source roots of ${project.name}")
    return EntityPsi(PsiClass(fqn, PsiManager.getInstance(project).findFile(file)!!), null, table).also { entities += it }
  }

  fun findEntity(psiClass: PsiClass) = entities.firstOrNull { it.fqn == psiClass.qualifiedName }

  fun addUnit(name: String, module: Module?, entities: List<EntityPsi>) = OrmUnit(name, module, entities.map { OrmEntity(it) }).also { units += it }

  companion object {
    fun getInstance(project: Project): JpaModel = project.getService(JpaModel::class.java)
  }
}
