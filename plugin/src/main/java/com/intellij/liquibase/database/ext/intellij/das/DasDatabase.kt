package com.intellij.liquibase.database.ext.intellij.das

import com.intellij.database.psi.DbDataSource
import com.intellij.database.util.DasUtil
import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import liquibase.database.Database
import liquibase.database.MockDatabaseConnection
import liquibase.ext.intellij.database.DatabaseWrapper

/**
 * A data source of the IDE's database tool as a Liquibase database: its snapshot comes from the
 * tool's model, its SQL from the dialect of the data source's type.
 */
class DasDatabase(
  val dbDataSource: DbDataSource,
  val dbProperties: DbProperties,
  override val delegate: Database = dbProperties.type.toDatabase(),
) : DatabaseWrapper, Database by delegate {
  init {
    // A connection that never reaches the database, so Liquibase snapshots through the Das generators.
    delegate.connection = MockDatabaseConnection()
    dbDataSource.schemas.firstOrNull { it.isCurrent }?.let {
      delegate.defaultCatalogName = DasUtil.getCatalog(it).ifEmpty { null }
      delegate.defaultSchemaName = it.name.ifEmpty { null }
    }
  }
}
