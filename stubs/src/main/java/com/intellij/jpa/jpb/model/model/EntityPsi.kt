// Stand-in for the IDE host: an entity of the JPA model backed by its class; equal when their classes are.
package com.intellij.jpa.jpb.model.model

import com.intellij.jpa.jpb.model.JpaModel
import com.intellij.psi.PsiClass

class EntityPsi @JvmOverloads constructor(val psiClass: PsiClass, name: String? = null, override var table: String? = null) : Entity {
  override var name: String = name ?: psiClass.name
  override var parent: EntityPsi? = null
  override var inheritanceType: String? = null
  override val attributes = mutableListOf<EntityAttribute>()
  override val indexes = mutableListOf<Index>()
  override val uniqueConstraints = mutableListOf<Index>()
  override val fqn: String get() = psiClass.qualifiedName

  fun addAttribute(attribute: EntityAttribute) = attribute.also { attributes += it }

  override fun equals(other: Any?) = other is EntityPsi && other.fqn == fqn
  override fun hashCode() = fqn.hashCode()
  override fun toString() = name

  companion object {
    @JvmStatic
    fun getInstance(psiClass: PsiClass): EntityPsi = JpaModel.getInstance(psiClass.project).findEntity(psiClass) ?: EntityPsi(psiClass)
  }
}
