// Stand-in for the IDE host: a persistent attribute of an entity (basic, association or element collection).
package com.intellij.jpa.jpb.model.model

/** type is the Java type: "java.lang.String", "int", or the element type of a collection. */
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

  fun getCollectionTable(owner: Entity?): CollectionTable? = collectionTable

  override fun toString() = name
}
