package com.intellij.liquibase.database.ext.intellij.das

import com.intellij.database.model.DasNamespace
import com.intellij.database.model.DasObject
import com.intellij.database.model.DasTable
import com.intellij.database.model.ObjectKind
import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.liquibase.TestProjects
import liquibase.database.core.H2Database
import liquibase.snapshot.DatabaseSnapshot
import liquibase.snapshot.SnapshotGenerator.PRIORITY_NONE
import liquibase.structure.DatabaseObject
import liquibase.structure.core.Column
import liquibase.structure.core.Schema
import liquibase.structure.core.Table
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DasDatabaseTest {
  @Test
  fun filterAndPriorities() {
    val filter = object : DasSnapshotGenerator(Table::class.java) {
      fun test(o: DasObject, catalog: String?, schema: String?) = filterDasObjectByDataStore(o, catalog, schema)
      override fun snapshotObject(example: DatabaseObject, snapshot: DatabaseSnapshot) = example
      override fun addTo(foundObject: DatabaseObject, snapshot: DatabaseSnapshot) {}
    }
    val db = DasNamespace("DB", ObjectKind.DATABASE, null)
    val table = DasTable("T", DasNamespace("PUBLIC", ObjectKind.SCHEMA, db), false)
    val noSchema = DasTable("T", DasNamespace("", ObjectKind.SCHEMA, db), false)
    assertEquals(listOf(true, true, false, false, true, false, true),
      listOf(filter.test(table, "db", "public"), filter.test(table, null, "PUBLIC"), filter.test(table, "DB", "OTHER"),
        filter.test(table, "DB", null), filter.test(noSchema, "DB", null), filter.test(noSchema, "OTHER", null),
        filter.test(noSchema, null, "PUBLIC")))

    val project = TestProjects.open()
    val das = DasDatabase(TestProjects.dataSource(project), DbProperties(DbType.H2, TestProjects.h2Url(project), "sa", ""))
    val tables = DasTableSnapshotGenerator()
    val schemas = DasSchemaSnapshotGenerator()
    assertEquals(listOf(100, 200, PRIORITY_NONE, 100, 100, PRIORITY_NONE, PRIORITY_NONE),
      listOf(tables.getPriority(Table::class.java, das), tables.getPriority(Schema::class.java, das),
        tables.getPriority(Column::class.java, das), schemas.getPriority(Schema::class.java, das),
        schemas.getPriority(Column::class.java, das), tables.getPriority(Table::class.java, H2Database()),
        schemas.getPriority(Schema::class.java, H2Database())))
  }
}
