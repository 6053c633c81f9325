// Stand-in for the IDE host: the database tool's model of a data source, as read from the database.
package com.intellij.database.model

import java.sql.Types

enum class ObjectKind { DATABASE, SCHEMA, TABLE, VIEW, COLUMN, KEY, INDEX, FOREIGN_KEY, SEQUENCE }

open class DasObject(val name: String, val kind: ObjectKind, val dasParent: DasObject?) {
  override fun toString() = "$kind $name"
}

/** A catalog (DATABASE) or a schema; a schema's children are its tables, views and sequences. [isCurrent]: the connection's schema. */
class DasNamespace(name: String, kind: ObjectKind, parent: DasNamespace?, val isCurrent: Boolean = false) : DasObject(name, kind, parent) {
  val children = mutableListOf<DasObject>()
}

class DasTable(name: String, schema: DasNamespace, view: Boolean) :
  DasObject(name, if (view) ObjectKind.VIEW else ObjectKind.TABLE, schema) {
  val isView get() = kind == ObjectKind.VIEW
  val columns = mutableListOf<DasColumn>()
  val foreignKeys = mutableListOf<DasForeignKey>()
  val indexes = mutableListOf<DasIndex>()
  val uniqueKeys = mutableListOf<DasIndex>()
  var primaryKey: DasIndex? = null
}

class DasColumn(
  name: String, val table: DasTable, val position: Int, val typeName: String, val jdbcType: Int, val size: Int,
  val scale: Int, val isNotNull: Boolean, val defaultExpression: String?, val isAutoIncrement: Boolean,
) : DasObject(name, ObjectKind.COLUMN, table) {
  val dataType: String
    get() = when (jdbcType) {
      Types.CHAR, Types.VARCHAR, Types.NCHAR, Types.NVARCHAR, Types.BINARY, Types.VARBINARY -> "$typeName($size)"
      Types.DECIMAL, Types.NUMERIC -> "$typeName($size${if (scale > 0) ", $scale" else ""})"
      else -> typeName
    }
}

/** A primary or unique key (KEY), or an index (INDEX). */
class DasIndex(name: String, table: DasTable, key: Boolean, val isUnique: Boolean) :
  DasObject(name, if (key) ObjectKind.KEY else ObjectKind.INDEX, table) {
  val columns = mutableListOf<String>()
}

/** The rules are CASCADE, RESTRICT, SET NULL, NO ACTION or SET DEFAULT. */
class DasForeignKey(
  name: String, table: DasTable, val refSchema: String?, val refTableName: String, val updateRule: String?, val deleteRule: String?,
) : DasObject(name, ObjectKind.FOREIGN_KEY, table) {
  val columns = mutableListOf<String>()
  val refColumns = mutableListOf<String>()
}
