// Stand-in for the IDE host: an entity of the IDE's JPA model.
package com.intellij.jpa.jpb.model.model

interface Entity {
  val fqn: String
  val name: String
  val table: String?
  val parent: Entity?
  val inheritanceType: String?
  val attributes: List<EntityAttribute>
  val indexes: List<Index>
  val uniqueConstraints: List<Index>
}
