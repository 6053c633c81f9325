package liquibase.ext.intellij.snapshot

import liquibase.ext.intellij.ExtLiquibaseService
import liquibase.ext.intellij.database.IntellijDatabase
import liquibase.snapshot.DatabaseSnapshot
import liquibase.structure.DatabaseObject
import liquibase.structure.core.Schema
import liquibase.structure.core.Sequence
import liquibase.structure.core.Table

/**
 * Snapshots every object of the reference model. The schema gets the tables of the entities to
 * process, built whole (columns, primary and foreign keys) by the LiquibaseGenerator, so every
 * other object is already complete and is returned as it is.
 */
class EntityModelSnapshotGenerator : IntellijSnapshotGenerator(DatabaseObject::class.java), ExtLiquibaseService {
  override fun snapshotObject(example: DatabaseObject, snapshot: DatabaseSnapshot): DatabaseObject {
    if (example is Schema && snapshot.snapshotControl.shouldInclude(Table::class.java)) {
      val database = snapshot.database as IntellijDatabase
      database.liquibaseGenerator.createTables(database.entitiesToProcess, example).forEach { example.addDatabaseObject(it) }
    }
    if (example is Schema && snapshot.snapshotControl.shouldInclude(Sequence::class.java)) {
      (snapshot.database as IntellijDatabase).entitiesToProcess.flatMap { it.attributes }.filter { it.sequenceName != null }.forEach {
        example.addDatabaseObject(Sequence(null, null, it.sequenceName).setSchema(example)
          .setStartValue((it.sequenceInitialValue ?: 1).toBigInteger()).setIncrementBy((it.sequenceAllocationSize ?: 50).toBigInteger()))
      }
    }
    return example
  }

  override fun addTo(foundObject: DatabaseObject, snapshot: DatabaseSnapshot) {}
}
