package com.intellij.liquibase.common

import liquibase.snapshot.SnapshotIdService
import liquibase.structure.core.Column

/**
 * Creates the Liquibase structure objects of the reference model.
 */
class LiquibaseModelObjectFactory {
  /**
   * A column of an index or constraint, named only: it refers to a column of the table and is not
   * snapshotted on its own.
   */
  fun createIndexColumn(name: String): Column = Column(name).apply { snapshotId = SnapshotIdService.getInstance().generateId() }
}
