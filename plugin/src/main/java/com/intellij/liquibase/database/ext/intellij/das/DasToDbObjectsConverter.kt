/*
 * Converts the database tool's model of tables, views and sequences into Liquibase structure
 * objects, so a DasDatabase snapshot can be compared like one read over JDBC. createRelations
 * works in two passes: first every relation with its columns, keyed by name, then keys, foreign
 * keys, indexes and unique constraints, which look up the columns and referenced tables built in
 * the first pass.
 */
package com.intellij.liquibase.database.ext.intellij.das

import com.intellij.database.model.DasTable
import com.intellij.database.model.basic.BasicSequence
import com.intellij.database.util.DasUtil
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import liquibase.structure.core.*
import liquibase.util.SqlUtil

/**
 * Turns the database tool's model objects into Liquibase structure objects.
 */
object DasToDbObjectsConverter {
  /** The sequence of a default like `NEXT VALUE FOR "PUBLIC"."PET_SEQ"` or `nextval('pet_seq'::regclass)`. */
  private val sequenceCall = Regex("""(?i)(?:next value for|nextval\()\s*'?([^')]+)""")

  fun createSequences(sequences: List<BasicSequence>): List<Sequence> = sequences.map {
    Sequence(null, null, it.name).setStartValue(it.startValue.toBigInteger()).setIncrementBy(it.increment.toBigInteger())
  }

  /** Tables with their columns, primary key, outgoing foreign keys, indexes and unique constraints, as Liquibase's JDBC snapshot has them. */
  fun createRelations(tables: List<DasTable>, dbType: DbType, database: DasDatabase): List<Relation> {
    // Relations are keyed by name alone, so two tables with one name leave only the later one in
    // the map.
    val relations = tables.associate { t ->
      val relation = if (t.isView) View() else Table()
      relation.name = t.name
      t.columns.forEach { c ->
        relation.addColumn(Column().setName(c.name).setRelation(relation).setOrder(c.position).setNullable(!c.isNotNull).apply {
          type = DataType(c.dataType).apply { dataTypeId = c.jdbcType }
          // As over JDBC, a column that takes its default from a sequence is auto-increment with no default.
          val sequence = c.defaultExpression?.let { sequenceCall.find(it) }?.groupValues?.get(1)?.substringAfterLast('.')?.trim('"')
          // Example: a default of nextval('pet_seq'::regclass) gives pet_seq, and NEXT VALUE FOR
          // "PUBLIC"."PET_SEQ" gives PET_SEQ once the schema and quotes are stripped. The name
          // becomes the sequence attribute instead of a default value.
          if (sequence != null) setAttribute("sequence", sequence)
          else defaultValue = SqlUtil.parseValue(database.delegate, c.defaultExpression, type)
          if (c.isAutoIncrement || sequence != null) autoIncrementInformation = Column.AutoIncrementInformation()
        })
      }
      t.name to relation
    }
    for (t in tables) {
      // Views are skipped here, so only tables get keys, foreign keys and indexes.
      val table = relations[t.name] as? Table ?: continue
      t.primaryKey?.let { pk ->
        table.primaryKey = PrimaryKey().setName(pk.name).setTable(table)
          .apply { pk.columns.forEachIndexed { i, c -> addColumn(i, table.getColumn(c)) } }
      }
      t.foreignKeys.forEach { fk ->
        val target = relations[fk.refTableName].takeIf { fk.refSchema == null || fk.refSchema == DasUtil.getSchema(t) }
          ?: Table(DasUtil.getCatalog(t), fk.refSchema, fk.refTableName)
        table.outgoingForeignKeys += ForeignKey(fk.name).setForeignKeyTable(table).setPrimaryKeyTable(target as Table)
          .setForeignKeyColumns(fk.columns.map { table.getColumn(it) })
          .setPrimaryKeyColumns(fk.refColumns.map { target.getColumn(it) ?: Column(it).setRelation(target) })
          .setUpdateRule(rule(fk.updateRule)).setDeleteRule(rule(fk.deleteRule))
      }
      // Indexes are kept keyed by their model objects so that the unique constraints below can
      // find a backing index.
      val indexes = t.indexes.associateWith { ix -> Index(ix.name).setRelation(table).setUnique(ix.isUnique).setColumns(ix.columns.map { table.getColumn(it) }) }
      table.indexes += indexes.values
      // A unique key's backing index is the first unique index with the same columns in the same
      // order.
      t.uniqueKeys.forEach { uk ->
        table.uniqueConstraints += UniqueConstraint().setName(uk.name).setRelation(table).setClustered(false).setColumns(uk.columns.map { table.getColumn(it) })
          .setBackingIndex(indexes.entries.firstOrNull { it.key.isUnique && it.key.columns == uk.columns }?.value)
      }
    }
    return relations.values.toList()
  }

  /**
   * Maps "NO ACTION" to importedKeyNoAction by name, ignoring case; null or unknown text gives
   * null.
   */
  private fun rule(rule: String?) = ForeignKeyConstraintType.entries.firstOrNull { it.name.equals("importedKey" + rule?.replace(" ", ""), true) }
}
