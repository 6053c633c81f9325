package com.intellij.liquibase.common

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import java.util.UUID

/**
 * What a diff generation compares: the reference model, its main DBMS and the cross-DBMS
 * properties of the changelog. The reference database finds it by id in the registry.
 */
abstract class LiquibaseGenerationContext(val mainDbType: DbType) {
  val id: String = UUID.randomUUID().toString()

  abstract val liquibaseProperties: Set<LiquibaseProperty>
}
