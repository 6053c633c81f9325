/*
 * Turns JPA entity metadata into Liquibase Table, Column, PrimaryKey and ForeignKey objects, plus
 * the unique-constraint Index lists and column-type sets that callers request. Everything goes
 * through getTables, which maps each table name to the attributes that become its columns. That
 * covers entity tables, join tables and collection tables. createTables builds every column first
 * and every key second, so a key can point at a column of any table in that map. All names pass
 * through the project's physical naming strategy. Join and collection tables get synthetic key
 * attributes typed after the referenced entity's id.
 */
package com.intellij.liquibase.common.ddl

import com.intellij.jpa.jpb.model.liquibase.ns.PhysicalNamingStrategy
import com.intellij.jpa.jpb.model.model.CollectionTableAttribute
import com.intellij.jpa.jpb.model.model.DbIdentifierHelper
import com.intellij.jpa.jpb.model.model.Entity
import com.intellij.jpa.jpb.model.model.EntityAttribute
import com.intellij.jpa.jpb.model.model.EntityAttribute.Kind
import com.intellij.jpa.jpb.model.model.Index
import com.intellij.jpa.jpb.model.model.JoinTableAttribute
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.liquibase.common.LiquibaseGenerationContext
import com.intellij.openapi.project.Project
import liquibase.snapshot.SnapshotIdService
import liquibase.structure.core.Column
import liquibase.structure.core.DataType
import liquibase.structure.core.ForeignKey
import liquibase.structure.core.PrimaryKey
import liquibase.structure.core.Schema
import liquibase.structure.core.Table

/**
 * Maps the JPA entities to the tables, columns, keys and constraints of the reference model.
 * Column types are Liquibase type descriptions, given to the context (if any) to resolve per DBMS.
 */
class LiquibaseGenerator(val project: Project, private val context: LiquibaseGenerationContext? = null) {
  private val namingStrategy = PhysicalNamingStrategy.getInstance(project)

  /**
   * Uses the explicit table name, else the entity name. If the naming strategy returns null, the
   * entity name is used as is.
   */
  fun getTableName(entity: Entity): String = namingStrategy.toTableName(entity.table ?: entity.name) ?: entity.name

  fun getColumnName(attribute: EntityAttribute): String = with(attribute) {
    // A many-to-one or one-to-one attribute uses its join column name or <name>_id, so owner gives
    // owner_id. Any other attribute uses its column name or its own name. If the naming strategy
    // returns null, the raw attribute name is used.
    namingStrategy.toColumnName(if (isJoinColumn()) joinColumnName ?: "${name}_id" else columnName ?: name) ?: name
  }

  /** The attributes mapped to columns of the entity's own table. */
  fun getTableAttributes(entity: Entity): List<EntityAttribute> =
    entity.attributes.filter { it.kind == Kind.BASIC || it.isJoinColumn() && it.mappedBy == null }

  /**
   * Compares with the identifier helper after passing the given column name through the naming
   * strategy too.
   */
  fun checkIndexAttribute(entity: Entity, columnName: String, attributes: List<EntityAttribute>): Boolean =
    attributes.any { DbIdentifierHelper.compareIdentifier(getColumnName(it), namingStrategy.toColumnName(columnName)) }

  /**
   * Returns the first join table whose converted name matches tableName under the identifier
   * helper.
   */
  fun findJoinTableAttribute(tableName: String, entities: List<Entity>): JoinTableAttribute? =
    getJoinTables(entities).entries.firstOrNull { DbIdentifierHelper.compareIdentifier(it.key, tableName) }?.value

  /** Join columns to the owner, then inverse join columns, unique for a one-to-many. */
  fun getJoinTableAttributes(joinTableAttribute: JoinTableAttribute): Collection<EntityAttribute> = with(joinTableAttribute) {
    // Requires the attribute to declare a join table, and requires a target entity for the inverse
    // columns.
    val joinTable = attribute.joinTable!!
    joinTable.joinColumns.map { createKeyAttribute(it, entity) } +
    joinTable.inverseJoinColumns.map { createKeyAttribute(it, attribute.targetEntity!!).apply { isUnique = attribute.kind == Kind.ONE_TO_MANY } }
  }

  /**
   * Folds every unique attribute into one composite unique index, or returns null when none is
   * unique.
   */
  fun getUniqueConstraint(tableName: String, attributes: Collection<EntityAttribute>): Index? =
    attributes.filter { it.isUnique }.map { getColumnName(it) }.takeIf { it.isNotEmpty() }?.let { Index(null, it, true) }

  fun findCollectionTableAttribute(tableName: String, entities: List<Entity>): CollectionTableAttribute? =
    collectionTables(entities).firstOrNull { DbIdentifierHelper.compareIdentifier(it.first, tableName) }?.second

  /** The join column to the owner and the value column. */
  fun getCollectionTableAttributes(collectionTableAttribute: CollectionTableAttribute): List<EntityAttribute> = with(collectionTableAttribute) {
    val table = attribute.getCollectionTable(entity)!!
    // The value column copies the element's type, length, precision, scale and uniqueness, so
    // getColumnType sizes it the same way.
    listOf(createKeyAttribute(table.joinColumn, entity), EntityAttribute(attribute.name, attribute.type).also {
      it.columnName = table.valueColumn ?: attribute.name
      it.length = attribute.length
      it.precision = attribute.precision
      it.scale = attribute.scale
      it.isUnique = attribute.isUnique
    })
  }

  /**
   * Gives one single-column unique index per unique non-id attribute, followed by the entity's
   * declared unique constraints.
   */
  fun getUniqueConstraints(tableName: String, attributes: List<EntityAttribute>, entity: Entity?): List<Index> =
    attributes.filter { it.isUnique && !it.isId }.map { Index(null, listOf(getColumnName(it)), true) } + entity?.uniqueConstraints.orEmpty()

  fun getUniqueConstraints(entity: Entity): List<Index> = getUniqueConstraints(getTableName(entity), getTableAttributes(entity), entity)

  fun getUniqueConstraints(tableName: String, entity: OrmEntity, entities: Collection<OrmEntity>): List<Index> =
    getUniqueConstraints(entity.entity)

  /**
   * Runs against a new Table with an empty table map, so every target becomes a fresh Table object
   * with its own snapshot id.
   */
  fun generateForeignKeysConstraints(entity: OrmEntity): List<ForeignKey> =
    createForeignKeys(Table().setName(getTableName(entity.entity)), getTableAttributes(entity.entity), emptyMap())

  fun getCollectionTables(entities: List<Entity>): List<GeneratedTable> = collectionTables(entities).map { GeneratedTable(it.first) }

  /**
   * Keyed by converted join table name. When two attributes map to the same name, the later one
   * wins in toMap.
   */
  fun getJoinTables(entities: List<Entity>): Map<String?, JoinTableAttribute> = entities.flatMap { entity ->
    entity.attributes.filter { it.joinTable != null }.map { namingStrategy.toTableName(it.joinTable!!.name) to JoinTableAttribute(entity, it) }
  }.toMap()

  /** The Liquibase type descriptions of all columns of the entities' tables. */
  fun getColumnTypes(entities: List<Entity>): Set<String> = getTables(entities).values.flatten().map { getColumnType(it) }.toSet()

  /** The tables of the entities, their join tables and collection tables, with columns, primary and foreign keys. */
  fun createTables(entities: List<Entity>, schema: Schema): List<Table> {
    // Every table name is mapped to its attributes before any Table exists, so foreign keys can
    // later resolve against the complete map.
    val attributes = getTables(entities)
    // First pass: tables and columns only.
    val tables = attributes.mapValues { (name, columns) ->
      Table().setName(name).setSchema(schema).apply { columns.forEach { addColumn(createColumn(this as Table, it)) } } as Table
    }
    tables.values.forEach { table ->
      val tableAttributes = attributes.getValue(table.name)
      // Second pass: foreign keys can now point at any table of the model.
      table.outgoingForeignKeys.addAll(createForeignKeys(table, tableAttributes, tables))
      // Id columns keep attribute order. For example, ids a and b give pk_<table> with a at
      // position 0 and b at position 1.
      val ids = tableAttributes.filter { it.isId }.map { table.getColumn(getColumnName(it)) }
      if (ids.isNotEmpty()) table.primaryKey = PrimaryKey().setName("pk_${table.name}").setTable(table).apply {
        ids.forEachIndexed { i, column -> addColumn(i, column) }
      }
    }
    return tables.values.toList()
  }

  /**
   * On a name clash the later map wins: a collection table overrides a join table, which overrides
   * an entity table of the same name. A converted join table name must not be null here.
   */
  private fun getTables(entities: List<Entity>): Map<String, Collection<EntityAttribute>> =
    entities.associate { getTableName(it) to getTableAttributes(it) } +
    getJoinTables(entities).map { (name, attribute) -> name!! to getJoinTableAttributes(attribute) } +
    collectionTables(entities).map { (name, attribute) -> name to getCollectionTableAttributes(attribute) }

  /**
   * Attributes without a collection table for this entity are skipped. The converted table name
   * must not be null.
   */
  private fun collectionTables(entities: List<Entity>) = entities.flatMap { entity ->
    entity.attributes.mapNotNull { a -> a.getCollectionTable(entity)?.let { namingStrategy.toTableName(it.name)!! to CollectionTableAttribute(entity, a) } }
  }

  private fun createColumn(table: Table, attribute: EntityAttribute) = Column().setName(getColumnName(attribute)).setRelation(table).apply {
    val type = getColumnType(attribute)
    // The context, when present, resolves the Liquibase type description for a DBMS. If the
    // context is absent or returns null, the description itself is used.
    setType(DataType(context?.getColumnType(type) ?: type))
    // Id columns are never nullable, whatever the attribute says.
    isNullable = attribute.isNullable && !attribute.isId
    // Only the IDENTITY generation type makes the column auto-increment.
    if (attribute.generationType == "IDENTITY") autoIncrementInformation = Column.AutoIncrementInformation()
  }

  /** Foreign keys to tables of the model, or to tables outside it, which are kept out of the snapshot. */
  private fun createForeignKeys(table: Table, attributes: Collection<EntityAttribute>, tables: Map<String, Table>): List<ForeignKey> =
    attributes.filter { it.targetEntity != null }.map { attribute ->
      val target = attribute.targetEntity!!
      val targetName = getTableName(target)
      // The referenced column is referencedColumnName when given, else the target's id column.
      val targetColumnName = attribute.referencedColumnName?.let { namingStrategy.toColumnName(it) } ?: getColumnName(getIdAttribute(target))
      // A target outside the model gets a new Table in the same schema with its own snapshot id.
      val targetTable = tables[targetName] ?: Table().setName(targetName).setSchema(table.schema).apply { snapshotId = newId() } as Table
      val targetColumn = targetTable.getColumn(targetColumnName) ?: Column(targetColumnName).setRelation(targetTable).apply { snapshotId = newId() }
      // If the table lacks the column, a column that belongs to no table is used so the key can
      // still name it.
      val column = table.getColumn(getColumnName(attribute)) ?: Column(getColumnName(attribute)).setRelation(table)
      // For example, table orders with column customer_id gives fk_orders_on_customer_id.
      ForeignKey("fk_${table.name}_on_${column.name}").setForeignKeyTable(table).setForeignKeyColumns(listOf(column))
        .setPrimaryKeyTable(targetTable).setPrimaryKeyColumns(listOf(targetColumn))
    }

  /**
   * The key column is typed like the target's id and is not nullable. Its targetEntity is set, so
   * getColumnType and createForeignKeys treat it as a reference.
   */
  private fun createKeyAttribute(columnName: String, target: Entity) = EntityAttribute(columnName, getIdAttribute(target).type).also {
    it.columnName = columnName
    it.isNullable = false
    it.targetEntity = target
  }

  /**
   * Throws NoSuchElementException when the entity has no id attribute. Every reference, join key
   * and collection key goes through here.
   */
  private fun getIdAttribute(entity: Entity) = entity.attributes.first { it.isId }

  private fun EntityAttribute.isJoinColumn() = kind == Kind.MANY_TO_ONE || kind == Kind.ONE_TO_ONE

  /**
   * A reference takes its target id's type recursively. java.sql.Date is matched by full name
   * before the simple-name table, where Date maps to timestamp. Examples: a String with no length
   * gives varchar(255), a BigDecimal with precision 10 gives decimal(10, 2), and java.net.URL
   * gives varchar(255).
   */
  private fun getColumnType(attribute: EntityAttribute): String = attribute.targetEntity?.let { getColumnType(getIdAttribute(it)) } ?: when (attribute.type) {
    "java.lang.String" -> "varchar(${attribute.length ?: 255})"
    "java.math.BigDecimal" -> "decimal(${attribute.precision ?: 38}, ${attribute.scale ?: 2})"
    "java.sql.Date" -> "date"
    else -> JAVA_TYPES[attribute.type.substringAfterLast('.')] ?: "varchar(255)"
  }

  private fun newId() = SnapshotIdService.getInstance().generateId()

  data class GeneratedTable(val tableName: String)

  private companion object {
    // Inverted into a map from simple Java type name to Liquibase type, so both long and Long map
    // to bigint. Lookup uses the simple name, so a class from any package with a listed simple
    // name gets that type.
    val JAVA_TYPES = mapOf(
      "bigint" to "long Long", "int" to "int Integer", "smallint" to "short Short", "tinyint" to "byte Byte",
      "boolean" to "boolean Boolean", "double" to "double Double", "real" to "float Float", "date" to "LocalDate",
      "time" to "LocalTime Time", "timestamp" to "LocalDateTime Instant Date Timestamp", "uuid" to "UUID", "blob" to "byte[]",
    ).flatMap { (type, javaTypes) -> javaTypes.split(' ').map { it to type } }.toMap()
  }
}
