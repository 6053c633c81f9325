// Stand-in for the IDE host: an index or unique constraint declared in the JPA model.
package com.intellij.jpa.jpb.model.model

import com.intellij.jpa.jpb.model.liquibase.ns.PhysicalNamingStrategy
import com.intellij.jpa.jpb.model.orm.model.OrmEntity

/** attributes are the column names as declared (columnList, columnNames). */
class Index(val name: String?, attributes: List<String>, val isUnique: Boolean) {
  val attributes: Collection<String> = attributes.toList()

  fun getNameNN(tableName: String): String =
    name ?: "${if (isUnique) "uc" else "idx"}_${tableName}_${attributes.joinToString("_")}".lowercase()

  fun getNameNN(entity: OrmEntity): String = with(entity.entity) {
    getNameNN(PhysicalNamingStrategy.getInstance(psiClass.project).toTableName(table ?: name) ?: name)
  }

  override fun toString() = "${name ?: ""}$attributes"
}
