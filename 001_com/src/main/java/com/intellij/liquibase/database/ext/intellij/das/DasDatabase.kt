package com.intellij.liquibase.database.ext.intellij.das

import com.intellij.database.psi.DbDataSource
import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import liquibase.database.Database
import liquibase.ext.intellij.database.DatabaseWrapper

/**
 * A data source of the IDE's database tool as a Liquibase database: its snapshot comes from the
 * tool's model, its SQL from the dialect of the data source's type.
 */
class DasDatabase(
  val dbDataSource: DbDataSource,
  val dbProperties: DbProperties,
  override val delegate: Database,
) : DatabaseWrapper, Database by delegate
