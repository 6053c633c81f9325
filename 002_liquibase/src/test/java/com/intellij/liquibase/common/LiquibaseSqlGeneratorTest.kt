package com.intellij.liquibase.common

import com.intellij.jpa.jpb.model.core.model.dbprop.MockDbProperties
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.liquibase.TestProjects
import com.intellij.psi.XmlElementFactory
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

private const val NS = "http://www.liquibase.org/xml/ns/dbchangelog"

class LiquibaseSqlGeneratorTest {
  private val project = TestProjects.open()
  private val generator = LiquibaseSqlGenerator.getInstance(project)
  private val postgres = MockDbProperties(DbType.POSTGRES)

  private fun changeLog(vararg changeSets: String) = XmlElementFactory.getInstance(project).createTagFromText(
    "<databaseChangeLog xmlns=\"$NS\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
      "xsi:schemaLocation=\"$NS $NS/dbchangelog-latest.xsd\">${changeSets.joinToString("")}</databaseChangeLog>")

  private fun changeSet(id: String, author: String, vararg columns: String) = """<changeSet id="$id" author="$author">""" +
    columns.joinToString("") { """<addColumn tableName="t"><column name="$it" type="int"/></addColumn>""" } + "</changeSet>"

  private val createTable = """<changeSet id="0" author="a"><createTable tableName="t"><column name="id" type="int"/></createTable></changeSet>"""

  @Test
  fun changeLogSql() {
    assertEquals("CREATE TABLE t (id INTEGER);\n\nALTER TABLE t ADD c INTEGER;",
      generator.generateOnlySql(changeLog(createTable, changeSet("1", "a", "c")), postgres))
    assertEquals("", generator.generateOnlySql(changeLog(), postgres))
  }

  @Test
  fun rules() {
    val sql = generator.run(changeLog(changeSet("1", "a", "c1", "c2"), changeSet("1", "b", "c3")), postgres).values
    assertEquals(listOf("c1", "c2", "c3").map { "ALTER TABLE t ADD $it INTEGER;" }, sql.toList())
  }
}
