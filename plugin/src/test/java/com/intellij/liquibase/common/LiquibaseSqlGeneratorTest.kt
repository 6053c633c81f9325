package com.intellij.liquibase.common

import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.jpa.jpb.model.core.model.dbprop.MockDbProperties
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.model.CollectionTable
import com.intellij.jpa.jpb.model.model.EntityAttribute
import com.intellij.liquibase.TestProjects
import com.intellij.psi.XmlElementFactory
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

private const val NS = "http://www.liquibase.org/xml/ns/dbchangelog"

/**
 * Checks the SQL that LiquibaseSqlGenerator makes in four cases. The first is a whole changelog
 * for Postgres properties. The second is a changelog against a live H2 database, one SQL value per
 * change. The third is an entity's table taken from the model, and the last is the order of
 * statements and changes for an entity with a sequence.
 */
class LiquibaseSqlGeneratorTest {
  private val project = TestProjects.open()
  private val generator = LiquibaseSqlGenerator.getInstance(project)
  private val postgres = MockDbProperties(DbType.POSTGRES)

  /**
   * Wraps the given changeSets, joined with nothing between them, in a databaseChangeLog tag with
   * the dbchangelog namespace and schema location.
   */
  private fun changeLog(vararg changeSets: String) = XmlElementFactory.getInstance(project).createTagFromText(
    "<databaseChangeLog xmlns=\"$NS\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
      "xsi:schemaLocation=\"$NS $NS/dbchangelog-latest.xsd\">${changeSets.joinToString("")}</databaseChangeLog>")

  /**
   * Adds one addColumn of an int column to table t for each column name.
   */
  private fun changeSet(id: String, author: String, vararg columns: String) = """<changeSet id="$id" author="$author">""" +
    columns.joinToString("") { """<addColumn tableName="t"><column name="$it" type="int"/></addColumn>""" } + "</changeSet>"

  private val createTable = """<changeSet id="0" author="a"><createTable tableName="t"><column name="id" type="int"/></createTable></changeSet>"""

  @Test
  fun changeLogSql() {
    // Statements are joined by a blank line, and int becomes INTEGER for Postgres. An empty
    // changelog gives an empty string.
    assertEquals("CREATE TABLE t (id INTEGER);\n\nALTER TABLE t ADD c INTEGER;",
      generator.generateOnlySql(changeLog(createTable, changeSet("1", "a", "c")), postgres))
    assertEquals("", generator.generateOnlySql(changeLog(), postgres))
  }

  @Test
  fun liveDatabaseSql() {
    val url = TestProjects.h2Url(project)
    TestProjects.sql(url, "CREATE TABLE t (id INT)")
    // t already exists in the live database, so only the addColumn remains. H2 keeps the type as
    // INT.
    assertEquals(listOf("ALTER TABLE t ADD c INT;"),
      generator.run(changeLog(changeSet("1", "a", "c")), DbProperties(DbType.H2, url, "sa", "")).values.toList())
  }

  @Test
  fun tableSql() {
    petWithSequence()
    // The sequence comes first, with START WITH 1 and INCREMENT BY 50. These are the defaults the
    // entity snapshot uses when an attribute sets no initial value or allocation size.
    assertEquals("""
      CREATE SEQUENCE  IF NOT EXISTS pet_seq START WITH 1 INCREMENT BY 50;

      CREATE TABLE pet (id BIGINT NOT NULL, name VARCHAR(100), owner_id BIGINT, CONSTRAINT pk_pet PRIMARY KEY (id));

      ALTER TABLE pet ADD CONSTRAINT uc_pet_name UNIQUE (name);

      ALTER TABLE pet ADD CONSTRAINT fk_pet_on_owner_id FOREIGN KEY (owner_id) REFERENCES owner (id);
      """.trimIndent(), generator.generateTableSql(DbType.POSTGRES, "pet"))
    val mysql = generator.generateTableSql(DbType.MYSQL, "pet")
    // MySQL output starts with the table and has no sequence statement.
    assertTrue(mysql.startsWith("CREATE TABLE pet") && "SEQUENCE" !in mysql)
    // No entity maps to vet, so the SQL is empty.
    assertEquals("", generator.generateTableSql(DbType.POSTGRES, "vet"))
  }

  /**
   * Pet's id gets SEQUENCE generation named pet_seq. Each test instance opens its own project
   * through the field above, so entities do not carry over between tests.
   */
  private fun petWithSequence() = TestProjects.ownerAndPet(project)[1].apply {
    attributes.first { it.isId }.apply { generationType = "SEQUENCE"; sequenceName = "pet_seq" }
  }

  @Test
  fun rules() {
    // Both changeSets use id 1 but have different authors, and all three columns are expected in
    // changeSet and column order.
    val sql = generator.run(changeLog(changeSet("1", "a", "c1", "c2"), changeSet("1", "b", "c3")), postgres).values
    assertEquals(listOf("c1", "c2", "c3").map { "ALTER TABLE t ADD $it INTEGER;" }, sql.toList())

    petWithSequence().addAttribute(TestProjects.attribute("tags", "java.lang.String") {
      kind = EntityAttribute.Kind.ELEMENT_COLLECTION; collectionTable = CollectionTable("pet_tags", "pet_id", "tag") })
    // The expected tags hold nothing for the pet_tags collection table, only the sequence, the
    // table and pet's two constraints.
    val tags = LiquibaseHelper.getInstance(project).generateTableChangeLog(DbType.POSTGRES, "pet")!!.subTags.flatMap { it.subTags.toList() }
    assertEquals(listOf("createSequence pet_seq", "createTable pet", "addUniqueConstraint pet", "addForeignKeyConstraint pet"),
      tags.map { it.localName + " " + (it.getAttributeValue("sequenceName") ?: it.getAttributeValue("tableName") ?: it.getAttributeValue("baseTableName")) })
  }
}
