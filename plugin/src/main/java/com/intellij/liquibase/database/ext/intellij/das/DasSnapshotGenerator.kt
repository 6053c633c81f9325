/*
 * Base for generators backed by a DasDatabase: it claims object types by priority and offers a
 * filter that keeps data source objects belonging to a given catalog and schema.
 */
package com.intellij.liquibase.database.ext.intellij.das

import com.intellij.database.model.DasObject
import com.intellij.database.util.DasUtil
import liquibase.database.Database
import liquibase.ext.intellij.snapshot.IntellijSnapshotGenerator
import liquibase.structure.DatabaseObject

abstract class DasSnapshotGenerator : IntellijSnapshotGenerator {

  protected constructor(defaultFor: Class<out DatabaseObject>?) : super(defaultFor)

  protected constructor(defaultFor: Class<out DatabaseObject>?,
                        addsTo: Array<Class<out DatabaseObject>>?) : super(defaultFor, addsTo)

  /**
   * Returns 100 when objectType is or extends the default type, else 200 if it matches an addsTo
   * type; for the table generator, Table gives 100 and Schema 200.
   */
  override fun getPriority(objectType: Class<out DatabaseObject>, database: Database): Int {
    if (database is DasDatabase) {
      defaultFor?.let {
        if (it.isAssignableFrom(objectType)) {
          return 100
        }
      }

      addsTo()?.forEach {
        if (it.isAssignableFrom(objectType)) {
          return 200
        }
      }
    }
    return PRIORITY_NONE
  }

  /**
   * Helper method to check DasObject was fetch from current database/catalog/schema of data store.
   */
  protected fun filterDasObjectByDataStore(dasObject: DasObject,
                                           catalogName: String?,
                                           schemaName: String?): Boolean {
    val objectSchema = DasUtil.getSchema(dasObject)
    // The schema match is strict: an object in schema PUBLIC passes for schemaName public in any
    // case, and fails when schemaName is null.
    if (objectSchema.isNotBlank() && (schemaName == null || !schemaName.equals(objectSchema, ignoreCase = true))) {
      return false
    }

    val objectCatalog = DasUtil.getCatalog(dasObject)
    // The catalog match is lenient: a null catalogName keeps any object.
    if (objectCatalog.isNotBlank() && catalogName != null && !catalogName.equals(objectCatalog, ignoreCase = true)) {
      return false
    }

    return true
  }
}
