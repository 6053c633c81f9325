// Stand-in for the IDE host: the project's data sources, and queries over their model.
package com.intellij.database.util

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.DasObject
import com.intellij.database.model.DasTable
import com.intellij.database.model.ObjectKind
import com.intellij.database.psi.DbDataSource
import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

object DbUtil {
  class DataSources : CopyOnWriteArrayList<DbDataSource>()

  /**
   * This stub returns a mutable list kept as a project service that callers add to, unlike the
   * IDE, whose DbUtil.getDataSources returns a read-only JBIterable.
   */
  fun getDataSources(project: Project): MutableList<DbDataSource> = project.getService(DataSources::class.java)

  /** Registers a data source and reads its model from the database. */
  fun addDataSource(project: Project, name: String, url: String, user: String?, password: String?) =
    DbDataSource(project, LocalDataSource(name, url, user, password)).also { getDataSources(project) += it }

  fun findDataSource(project: Project, uniqueId: String?) = getDataSources(project).firstOrNull { it.uniqueId == uniqueId }

  fun refresh(ds: DbDataSource, callback: Runnable?) {
    ds.refresh()
    callback?.run()
  }
}

object DasUtil {
  fun <T> getSchemaElements(ds: DbDataSource, type: Class<T>): List<T> = ds.schemas.flatMap { it.children }.filterIsInstance(type)

  fun getTables(ds: DbDataSource) = getSchemaElements(ds, DasTable::class.java)

  fun getSchema(o: DasObject) = nameOf(o, ObjectKind.SCHEMA)

  fun getCatalog(o: DasObject) = nameOf(o, ObjectKind.DATABASE)

  private fun nameOf(o: DasObject, kind: ObjectKind) = generateSequence(o) { it.dasParent }.firstOrNull { it.kind == kind }?.name ?: ""
}
