/*
 * Adds tables from the IDE data source to a Liquibase Schema, in the same way as the sequence
 * generator. addTo filters tables to the schema's catalog and name, converts them using the
 * database type, skips system objects, and attaches each relation plus its outgoing foreign keys.
 */
package com.intellij.liquibase.database.ext.intellij.das

import com.intellij.database.util.DasUtil
import liquibase.ext.intellij.ExtLiquibaseService
import liquibase.snapshot.DatabaseSnapshot
import liquibase.structure.DatabaseObject
import liquibase.structure.core.Schema
import liquibase.structure.core.Table

/**
 * Adds table to schema
 */
class DasTableSnapshotGenerator :
    DasSnapshotGenerator(Table::class.java, arrayOf(Schema::class.java)),
    ExtLiquibaseService {

  override fun snapshotObject(example: DatabaseObject, snapshot: DatabaseSnapshot): DatabaseObject =
    example

  override fun addTo(foundObject: DatabaseObject, snapshot: DatabaseSnapshot) {
    if (snapshot.snapshotControl.shouldInclude(Table::class.java)
        && foundObject is Schema) {
      val database = snapshot.database as DasDatabase
      val catalogName = foundObject.catalog?.name
      val dasTables = DasUtil.getTables(database.dbDataSource)
        .filter { filterDasObjectByDataStore(it, catalogName, foundObject.name) }
      // The converter may return relations other than Table, which is why only Table results have
      // foreign keys added below.
      val tables = DasToDbObjectsConverter.createRelations(
        dasTables,
        database.dbProperties.type,
        database)
      tables.forEach { table ->
        if (!database.isSystemObject(table)) {
          table.schema = foundObject
          foundObject.addDatabaseObject(table)
          if (table is Table) {
            // Foreign keys go straight into the schema next to their table.
            table.outgoingForeignKeys.forEach {
              foundObject.addDatabaseObject(it)
            }
          }
        }
      }
    }
  }
}
