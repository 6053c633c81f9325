// Stand-in for the IDE host: ORM frameworks, and persistence units, entities and attributes as a framework sees them.
package com.intellij.jpa.jpb.model.orm.model

import com.intellij.jpa.jpb.model.model.EntityAttribute
import com.intellij.jpa.jpb.model.model.EntityPsi
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmFramework
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiClass
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import javax.swing.Icon

open class OrmFramework(
  val name: String,
  val entityAnnotations: Set<String>,
  val packages: Set<String>,
  val mappingFeatures: MappingFeatures,
  val icon: Icon,
) {
  class MappingFeatures(@JvmField val indexesAndConstraints: Boolean, @JvmField val sequences: Boolean, @JvmField val inheritance: Boolean)

  override fun toString() = name

  companion object {
    /** Frameworks of plug-ins: `<jpb.ormFramework implementation="..."/>` (extensions of com.intellij). */
    @JvmField val EP_NAME = ExtensionPointName.create<OrmFramework>("com.intellij.jpb.ormFramework")
  }
}

class OrmUnit @JvmOverloads constructor(
  val name: String,
  val module: Module?,
  val entities: List<OrmEntity>?,
  val ormFramework: OrmFramework = JpaOrmFramework,
) {
  override fun toString() = name
}

data class OrmEntity @JvmOverloads constructor(val entity: EntityPsi, val ormFramework: OrmFramework = JpaOrmFramework) {
  val classPsiPointer: SmartPsiElementPointer<PsiClass>?
    get() = SmartPointerManager.createPointer(entity.psiClass)

  val attributes: List<OrmEntityAttribute>
    get() = entity.attributes.map { OrmEntityAttribute(this, it) }
}

data class OrmEntityAttribute(val entity: OrmEntity, val attribute: EntityAttribute) {
  val name: String get() = attribute.name
}
