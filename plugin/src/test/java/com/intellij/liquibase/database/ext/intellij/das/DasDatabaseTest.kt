/*
 * Tests the Liquibase database built over the IDE data source model. It covers the diff of that
 * database against the reference model built from the project's entities, its snapshot, and the
 * schema filter and priorities of its snapshot generators. The first test registers the data
 * source after creating most objects but before LATE. The model therefore lacks LATE until
 * DbUtil.refresh reads it again. After that, the model-based diff must equal the diff taken over a
 * live JDBC connection.
 */
package com.intellij.liquibase.database.ext.intellij.das

import com.intellij.database.model.*
import com.intellij.database.util.DbUtil
import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.liquibase.TestProjects
import com.intellij.liquibase.common.LiquibaseCommandManager
import com.intellij.liquibase.common.referenceDatabase
import java.io.ByteArrayOutputStream
import liquibase.database.Database
import liquibase.database.core.H2Database
import liquibase.snapshot.*
import liquibase.structure.DatabaseObject
import liquibase.structure.core.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class DasDatabaseTest {
  @Test
  fun diffOfTheDataSourceModel() {
    val project = TestProjects.open()
    TestProjects.ownerAndPet(project)
    val url = TestProjects.h2Url(project)
    TestProjects.sql(url, "create sequence pet_seq", "create table owner(id bigint primary key, name varchar(100))", "create index idx_owner_name on owner(name)",
      "create table pet(id bigint default next value for pet_seq primary key, name varchar(100) constraint uc_pet_name unique)",
      "create schema other", "create table other.thing(id int)", "create sequence other.oseq")
    val dataSource = TestProjects.dataSource(project)
    TestProjects.sql(url, "create table late(id int)")
    val manager = LiquibaseCommandManager.getInstance(project)
    // Generated id attributes are stripped so that two diffs of the same changes compare equal.
    fun diff(database: Database) = ByteArrayOutputStream().also {
      manager.generateDiffChangeLog(it, referenceDatabase(project), database)
    }.toString().replace(Regex("id=\"[^\"]+\""), "")
    val das = manager.createDatabase(DbProperties(DbType.H2, url, "sa", "")).first as DasDatabase
    // LATE was created after the model was read, so it must not appear yet.
    assertFalse("LATE" in diff(das))

    DbUtil.refresh(dataSource, null)
    val snapshot = SnapshotGeneratorFactory.getInstance().createSnapshot(das.defaultSchema, das, SnapshotControl(das))
    // Only the default schema is snapshotted, so the objects in OTHER are absent; PET_SEQ carries
    // an owned attribute naming PET, whose id default draws on it.
    assertEquals(setOf("OWNER", "PET", "LATE", "PET_SEQ PET"), (snapshot.get(Table::class.java) + snapshot.get(Sequence::class.java))
      .map { listOfNotNull(it.name, it.getAttribute("owned", String::class.java)).joinToString(" ") }.toSet())
    val live = manager.createDatabase(manager.createFileOpener(das.dbProperties), url, "sa", "", null, DbType.H2)
    val changes = diff(das)
    assertEquals(diff(live).also { live.close() }, changes)
    // The owner index exists only in the database, so it is dropped. uc_pet_name is also in the
    // reference model, as the unique constraint snapshot test expects, so no unique constraint is
    // added.
    assertTrue("<dropIndex indexName=\"IDX_OWNER_NAME\"" in changes && "addUniqueConstraint" !in changes)
  }

  @Test
  fun filterAndPriorities() {
    val filter = object : DasSnapshotGenerator(Table::class.java) {
      // Exposes filterDasObjectByDataStore for direct calls.
      fun test(o: DasObject, catalog: String?, schema: String?) = filterDasObjectByDataStore(o, catalog, schema)
      override fun snapshotObject(example: DatabaseObject, snapshot: DatabaseSnapshot) = example
      override fun addTo(foundObject: DatabaseObject, snapshot: DatabaseSnapshot) {}
    }
    val db = DasNamespace("DB", ObjectKind.DATABASE, null)
    val table = DasTable("T", DasNamespace("PUBLIC", ObjectKind.SCHEMA, db), false)
    val noSchema = DasTable("T", DasNamespace("", ObjectKind.SCHEMA, db), false)
    // Expected results: schema names match regardless of case, and a null catalog matches any.
    // Asking for no schema rejects a table in PUBLIC. A table whose schema name is empty matches a
    // null schema in catalog db, but not schema PUBLIC in catalog OTHER.
    assertEquals(listOf(true, false, false, true, false),
      listOf(filter.test(table, null, "public"), filter.test(table, "DB", "OTHER"), filter.test(table, "DB", null),
        filter.test(noSchema, "db", null), filter.test(noSchema, "OTHER", "PUBLIC")))

    val das = DasDatabase(TestProjects.dataSource(TestProjects.open()), DbProperties(DbType.H2, null, null, null))
    val tables = DasTableSnapshotGenerator()
    // Expected: the table generator takes Table at 100 and Schema at 200, the schema generator
    // takes Column at 100, and none applies to a plain H2Database.
    assertEquals(listOf(100, 200, 100, SnapshotGenerator.PRIORITY_NONE),
      listOf(tables.getPriority(Table::class.java, das), tables.getPriority(Schema::class.java, das),
        DasSchemaSnapshotGenerator().getPriority(Column::class.java, das), tables.getPriority(Table::class.java, H2Database())))
  }
}
