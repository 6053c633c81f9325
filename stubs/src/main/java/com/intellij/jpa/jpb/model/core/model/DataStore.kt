// Stand-in for the IDE host: data stores; a relational store per data source of the database tool.
package com.intellij.jpa.jpb.model.core.model

import com.intellij.database.psi.DbDataSource
import com.intellij.database.util.DbUtil
import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.openapi.project.Project

interface DataStore {
  val name: String
}

abstract class AbstractRdbmsStore(val id: String?, override val name: String, val dbProperties: DbProperties) : DataStore {
  override fun equals(other: Any?) = other is AbstractRdbmsStore && other.id == id
  override fun hashCode() = id.hashCode()
  override fun toString() = name
}

class RdbmsStore(ds: DbDataSource) : AbstractRdbmsStore(
  ds.uniqueId, ds.name, ds.delegate.let { DbProperties(DbType.findByJdbcUrl(it.url), it.url, it.username, it.password) },
) {
  companion object {
    fun getAll(project: Project): List<AbstractRdbmsStore> = DbUtil.getDataSources(project).map { RdbmsStore(it) }
  }
}
