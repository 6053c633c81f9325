// Stand-in for the IDE host: join tables and collection tables of the JPA model.
package com.intellij.jpa.jpb.model.model

class JoinTable(val name: String, val joinColumns: List<String>, val inverseJoinColumns: List<String>) {
  val uniqueConstraints = mutableListOf<Index>()
}

class CollectionTable(val name: String, val joinColumn: String, val valueColumn: String?) {
  val uniqueConstraints = mutableListOf<Index>()
  val indexes = mutableListOf<Index>()
}

class JoinTableAttribute(val entity: Entity, val attribute: EntityAttribute)

class CollectionTableAttribute(val entity: Entity, val attribute: EntityAttribute)
