/*
 * Adds sequences read from the IDE data source to a Liquibase Schema. addTo filters them to the
 * schema's catalog and name, converts them, skips system objects and attaches the rest, while
 * snapshotObject returns its example unchanged.
 */
package com.intellij.liquibase.database.ext.intellij.das

import com.intellij.database.model.basic.BasicSequence
import com.intellij.database.util.DasUtil
import liquibase.ext.intellij.ExtLiquibaseService
import liquibase.snapshot.DatabaseSnapshot
import liquibase.structure.DatabaseObject
import liquibase.structure.core.Schema
import liquibase.structure.core.Sequence
import liquibase.structure.core.Table

/**
 * Adds sequences to schema
 */
class DasSequenceSnapshotGenerator :
    DasSnapshotGenerator(Sequence::class.java, arrayOf(Schema::class.java)),
    ExtLiquibaseService {

  /**
   * Nothing is built here; the example is returned as is, and objects are only produced through
   * addTo.
   */
  override fun snapshotObject(example: DatabaseObject, snapshot: DatabaseSnapshot): DatabaseObject =
    example

  override fun addTo(foundObject: DatabaseObject, snapshot: DatabaseSnapshot) {
    if (snapshot.snapshotControl.shouldInclude(Sequence::class.java)
        && foundObject is Schema) {
      val database = snapshot.database as DasDatabase
      val dasSequences = DasUtil.getSchemaElements(
        database.dbDataSource,
        BasicSequence::class.java)
        .filter { filterDasObjectByDataStore(it, foundObject.catalog?.name, foundObject.name) }
      val sequences = DasToDbObjectsConverter.createSequences(dasSequences)
      sequences.forEach { sequence ->
        if (!database.isSystemObject(sequence)) {
          sequence.schema = foundObject
          // Owner tagging only sees tables already in this schema; if none are present, no
          // sequence gets an owned attribute.
          foundObject.getDatabaseObjects(Table::class.java).forEach { table ->
            table.columns.forEach { column ->
              val columnSequence = column.getAttribute("sequence", String::class.java)
              if (columnSequence == sequence.name) {
                // If columns of several tables name this sequence, the last table scanned wins.
                sequence.setAttribute("owned", table.name)
              }
            }
          }
          foundObject.addDatabaseObject(sequence)
        }
      }
    }
  }
}
