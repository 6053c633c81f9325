// Stand-in for the IDE host: a data source's connection settings, and the reading of its model over JDBC metadata.
package com.intellij.database.dataSource

import com.intellij.database.model.*
import com.intellij.database.model.basic.BasicSequence
import com.intellij.database.psi.DbDataSource
import java.sql.Connection
import java.sql.DatabaseMetaData
import java.sql.DriverManager
import java.sql.ResultSet
import java.util.UUID

class LocalDataSource(val name: String, val url: String, val username: String?, val password: String?) {
  /**
   * Each construction draws a new random id, so a data source registered again gets a different
   * one, unlike the IDE, which keeps a data source's unique id in its saved configuration.
   */
  val uniqueId: String = UUID.randomUUID().toString()
  override fun toString() = name
}

object DataSourceFun {
  @JvmStatic
  fun getLocalDataSource(ds: DbDataSource?): LocalDataSource? = ds?.delegate
}

object DatabaseModelReader {
  private val systemSchemas = setOf("INFORMATION_SCHEMA", "PG_CATALOG", "PG_TOAST", "SYSTEM_LOBS", "SYS", "MYSQL", "PERFORMANCE_SCHEMA")
  private val rules = listOf("CASCADE", "RESTRICT", "SET NULL", "NO ACTION", "SET DEFAULT")

  @JvmStatic
  fun read(ds: LocalDataSource): List<DasNamespace> = DriverManager.getConnection(ds.url, ds.username, ds.password).use { c ->
    val md = c.metaData
    val cat: String? = c.catalog
    val catalog = DasNamespace(cat ?: "", ObjectKind.DATABASE, null)
    val schemas = md.schemas.rows {
      val sc = getString("TABLE_CATALOG")
      getString("TABLE_SCHEM").takeIf { (sc == null || cat == null || sc == cat) && it.uppercase() !in systemSchemas }
    }.map { DasNamespace(it, ObjectKind.SCHEMA, catalog, it == c.schema) }
      .ifEmpty { listOf(DasNamespace("", ObjectKind.SCHEMA, catalog, true)) } // MySQL keeps tables in the catalog
    schemas.forEach { readTables(md, cat, it) }
    readSequences(c, schemas)
    schemas
  }

  private fun <T> ResultSet.rows(f: ResultSet.() -> T?): List<T> = use { generateSequence { if (it.next()) it else null }.mapNotNull { it.f() }.toList() }

  private fun readTables(md: DatabaseMetaData, cat: String?, s: DasNamespace) {
    val sn = s.name.ifEmpty { null }
    fun ResultSet.inSchema() = sn == null || sn == getString("TABLE_SCHEM")
    val tables = md.getTables(cat, sn, "%", null).rows {
      val type = getString("TABLE_TYPE")?.uppercase()
      if (inSchema() && type in setOf("TABLE", "BASE TABLE", "VIEW")) DasTable(getString("TABLE_NAME"), s, type == "VIEW") else null
    }.associateBy { it.name }
    s.children += tables.values
    md.getColumns(cat, sn, "%", "%").rows {
      val t = tables[getString("TABLE_NAME")]?.takeIf { inSchema() } ?: return@rows null
      t.columns += DasColumn(getString("COLUMN_NAME"), t, getInt("ORDINAL_POSITION"), getString("TYPE_NAME"), getInt("DATA_TYPE"),
        getInt("COLUMN_SIZE"), getInt("DECIMAL_DIGITS"), getInt("NULLABLE") == DatabaseMetaData.columnNoNulls,
        getString("COLUMN_DEF"), getString("IS_AUTOINCREMENT") == "YES")
    }
    for (t in tables.values) {
      t.columns.sortBy { it.position }
      if (t.isView) continue
      val pk = md.getPrimaryKeys(cat, sn, t.name).rows { Triple(getInt("KEY_SEQ"), getString("COLUMN_NAME"), getString("PK_NAME") ?: "") }
      if (pk.isNotEmpty()) t.primaryKey = DasIndex(pk[0].third, t, true, true).apply { columns += pk.sortedBy { it.first }.map { it.second } }
      val fks = LinkedHashMap<String, DasForeignKey>()
      md.getImportedKeys(cat, sn, t.name).rows {
        val name = getString("FK_NAME") ?: ""
        val fk = fks.getOrPut(name) {
          DasForeignKey(name, t, getString("PKTABLE_SCHEM"), getString("PKTABLE_NAME"), rules.getOrNull(getInt("UPDATE_RULE")), rules.getOrNull(getInt("DELETE_RULE")))
        }
        fk.columns += getString("FKCOLUMN_NAME")
        fk.refColumns += getString("PKCOLUMN_NAME")
      }
      t.foreignKeys += fks.values
      val indexes = LinkedHashMap<String, DasIndex>()
      md.getIndexInfo(cat, sn, t.name, false, false).rows {
        val name = getString("INDEX_NAME")
        val col = getString("COLUMN_NAME")
        if (name != null && col != null && getShort("TYPE") != DatabaseMetaData.tableIndexStatistic)
          indexes.getOrPut(name) { DasIndex(name, t, false, !getBoolean("NON_UNIQUE")) }.columns += col
      }
      t.indexes += indexes.values
      readUniqueKeys(md.connection, sn ?: cat, t)
    }
  }

  private fun readUniqueKeys(c: Connection, schema: String?, t: DasTable) {
    try {
      val keys = LinkedHashMap<String, DasIndex>()
      c.prepareStatement("select tc.CONSTRAINT_NAME, k.COLUMN_NAME from INFORMATION_SCHEMA.TABLE_CONSTRAINTS tc " +
        "join INFORMATION_SCHEMA.KEY_COLUMN_USAGE k on k.CONSTRAINT_SCHEMA = tc.CONSTRAINT_SCHEMA and k.CONSTRAINT_NAME = tc.CONSTRAINT_NAME " +
        "where tc.CONSTRAINT_TYPE = 'UNIQUE' and tc.TABLE_SCHEMA = ? and tc.TABLE_NAME = ? order by tc.CONSTRAINT_NAME, k.ORDINAL_POSITION").use { st ->
        st.setString(1, schema)
        st.setString(2, t.name)
        st.executeQuery().rows { keys.getOrPut(getString(1)) { DasIndex(getString(1), t, true, true) }.columns += getString(2) }
      }
      t.uniqueKeys += keys.values
    } catch (e: Exception) {
      // No standard constraint views in this database: the table's model has no unique keys.
    }
  }

  private fun readSequences(c: Connection, schemas: List<DasNamespace>) {
    try {
      c.createStatement().use { st ->
        st.executeQuery("select * from INFORMATION_SCHEMA.SEQUENCES").rows {
          val s = schemas.firstOrNull { it.name == getString("SEQUENCE_SCHEMA") } ?: return@rows null
          s.children += BasicSequence(getString("SEQUENCE_NAME"), s, getString("START_VALUE").trim().toLong(), getString("INCREMENT").trim().toLong())
        }
      }
    } catch (e: Exception) {
      // No standard sequence view in this database: the model has no sequences.
    }
  }
}
