package com.intellij.liquibase.database.ext.intellij.das

import com.intellij.database.model.DasTable
import com.intellij.database.model.basic.BasicSequence
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import liquibase.structure.core.Relation
import liquibase.structure.core.Sequence

/**
 * Turns the database tool's model objects into Liquibase structure objects.
 */
object DasToDbObjectsConverter {
  fun createSequences(sequences: List<BasicSequence>): List<Sequence> = TODO("[das]")

  fun createRelations(tables: List<DasTable>, dbType: DbType, database: DasDatabase): List<Relation> = TODO("[das]")
}
