package com.intellij.liquibase.common.ddl

import com.intellij.jpa.jpb.model.model.CollectionTableAttribute
import com.intellij.jpa.jpb.model.model.Entity
import com.intellij.jpa.jpb.model.model.EntityAttribute
import com.intellij.jpa.jpb.model.model.EntityPsi
import com.intellij.jpa.jpb.model.model.Index
import com.intellij.jpa.jpb.model.model.JoinTableAttribute
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.openapi.project.Project
import liquibase.structure.core.ForeignKey

/**
 * Maps the JPA entities to the tables, columns, keys and constraints of the reference model.
 */
class LiquibaseGenerator(val project: Project) {
  fun getTableAttributes(entity: Entity): List<EntityAttribute> = TODO("[diff]")

  fun checkIndexAttribute(entity: Entity, columnName: String, attributes: List<EntityAttribute>): Boolean = TODO("[diff]")

  fun findJoinTableAttribute(tableName: String, entities: List<Entity>): JoinTableAttribute? = TODO("[diff]")

  fun getJoinTableAttributes(joinTableAttribute: JoinTableAttribute): Collection<EntityAttribute> = TODO("[diff]")

  fun getUniqueConstraint(tableName: String, attributes: Collection<EntityAttribute>): Index? = TODO("[diff]")

  fun findCollectionTableAttribute(tableName: String, entities: List<Entity>): CollectionTableAttribute? = TODO("[diff]")

  fun getCollectionTableAttributes(collectionTableAttribute: CollectionTableAttribute): List<EntityAttribute> = TODO("[diff]")

  fun getUniqueConstraints(tableName: String, attributes: List<EntityAttribute>, entity: Entity?): List<Index> = TODO("[diff]")

  fun getUniqueConstraints(entity: Entity): List<Index> = TODO("[diff]")

  fun getUniqueConstraints(tableName: String, entity: OrmEntity, entities: Collection<OrmEntity>): List<Index> = TODO("[diff]")

  fun generateForeignKeysConstraints(entity: OrmEntity): List<ForeignKey> = TODO("[diff]")

  fun getCollectionTables(entities: List<EntityPsi>): List<GeneratedTable> = TODO("[diff]")

  fun getJoinTables(entities: List<EntityPsi>): Map<String?, JoinTableAttribute> = TODO("[diff]")

  data class GeneratedTable(val tableName: String)
}
