// Stand-in for the IDE host: the IDE's JPA model (entities, attributes, indexes, join and collection tables) and identifier comparison.
package com.intellij.jpa.jpb.model.model

import com.intellij.jpa.jpb.model.JpaModel
import com.intellij.jpa.jpb.model.liquibase.ns.PhysicalNamingStrategy
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.psi.PsiClass

interface Entity {
  val fqn: String
  val name: String
  val table: String?
  val parent: Entity?
  val attributes: List<EntityAttribute>
  val uniqueConstraints: List<Index>
}

/** An entity backed by its class; equal when their classes are. */
class EntityPsi(val psiClass: PsiClass, name: String? = null, override val table: String? = null) : Entity {
  override val name = name ?: psiClass.name
  override var parent: EntityPsi? = null
  override val attributes = mutableListOf<EntityAttribute>()
  override val uniqueConstraints = mutableListOf<Index>()
  override val fqn get() = psiClass.qualifiedName

  fun addAttribute(attribute: EntityAttribute) = attribute.also { attributes += it }

  override fun equals(other: Any?) = other is EntityPsi && other.fqn == fqn
  override fun hashCode() = fqn.hashCode()
  override fun toString() = name

  companion object {
    fun getInstance(psiClass: PsiClass) = JpaModel.getInstance(psiClass.project).findEntity(psiClass) ?: EntityPsi(psiClass)
  }
}

/** A persistent attribute (basic, association or element collection); type is the Java type or a collection's element type. */
class EntityAttribute(val name: String, val type: String) {
  enum class Kind { BASIC, MANY_TO_ONE, ONE_TO_ONE, ONE_TO_MANY, MANY_TO_MANY, ELEMENT_COLLECTION }

  var kind = Kind.BASIC
  var columnName: String? = null
  var length: Int? = null
  var precision: Int? = null
  var scale: Int? = null
  var isNullable = true
  var isUnique = false
  var isId = false
  /** The @GeneratedValue strategy (SEQUENCE, IDENTITY, AUTO, TABLE), or null. */
  var generationType: String? = null
  var sequenceName: String? = null
  var sequenceInitialValue: Int? = null
  var sequenceAllocationSize: Int? = null
  var targetEntity: Entity? = null
  var joinColumnName: String? = null
  var referencedColumnName: String? = null
  var mappedBy: String? = null
  var joinTable: JoinTable? = null
  var collectionTable: CollectionTable? = null

  fun getCollectionTable(owner: Entity?) = collectionTable

  override fun toString() = name
}

/** An index or unique constraint; attributes are the column names as declared. */
class Index(val name: String?, val attributes: Collection<String>, val isUnique: Boolean) {
  fun getNameNN(tableName: String) = name ?: "${if (isUnique) "uc" else "idx"}_${tableName}_${attributes.joinToString("_")}".lowercase()

  fun getNameNN(entity: OrmEntity) = with(entity.entity) {
    getNameNN(PhysicalNamingStrategy.getInstance(psiClass.project).toTableName(table ?: name) ?: name)
  }
}

class JoinTable(val name: String, val joinColumns: List<String>, val inverseJoinColumns: List<String>) {
  val uniqueConstraints = mutableListOf<Index>()
}

class CollectionTable(val name: String, val joinColumn: String, val valueColumn: String?) {
  val uniqueConstraints = mutableListOf<Index>()
  val indexes = mutableListOf<Index>()
}

class JoinTableAttribute(val entity: Entity, val attribute: EntityAttribute)

class CollectionTableAttribute(val entity: Entity, val attribute: EntityAttribute)

object DbIdentifierHelper {
  fun compareIdentifier(a: String?, b: String?) = a != null && b != null && unquote(a).equals(unquote(b), true)

  @JvmStatic
  fun convertToClearValidIdentifier(name: String) = unquote(name).replace(Regex("[^\\w$]"), "_")

  fun unquote(name: String) = name.trim().removeSurrounding("\"").removeSurrounding("`").removeSurrounding("[", "]")
}
