/*
 * Resolves Liquibase schema examples against the schemas of a DasDatabase's data source and
 * returns every other object unchanged. The snapshot's database must be a DasDatabase for the cast
 * to hold.
 */
package com.intellij.liquibase.database.ext.intellij.das

import com.intellij.database.util.DasUtil
import liquibase.ext.intellij.ExtLiquibaseService
import liquibase.snapshot.DatabaseSnapshot
import liquibase.structure.DatabaseObject
import liquibase.structure.core.Schema

/**
 * Finds a schema in the data source's model; any other object is taken as the converter built it.
 */
class DasSchemaSnapshotGenerator : DasSnapshotGenerator(DatabaseObject::class.java), ExtLiquibaseService {

  override fun snapshotObject(example: DatabaseObject, snapshot: DatabaseSnapshot): DatabaseObject? {
    if (example !is Schema) return example
    val database = snapshot.database as DasDatabase
    // A nameless example falls back to the default schema set by DasDatabase; names compare
    // ignoring case, and no match gives null.
    val name = example.name ?: database.defaultSchemaName ?: ""
    return database.dbDataSource.schemas.firstOrNull { it.name.equals(name, ignoreCase = true) }
      ?.let { Schema(DasUtil.getCatalog(it).ifEmpty { null }, it.name.ifEmpty { null }) }
  }

  /**
   * Found objects are not linked into the snapshot here.
   */
  override fun addTo(foundObject: DatabaseObject, snapshot: DatabaseSnapshot) {}
}
