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
  class DataSources {
    val list = CopyOnWriteArrayList<DbDataSource>()
  }

  private fun list(project: Project) = project.getService(DataSources::class.java).list

  @JvmStatic
  fun getDataSources(project: Project): List<DbDataSource> = list(project)

  /** Registers a data source and reads its model from the database. */
  @JvmStatic
  fun addDataSource(project: Project, name: String, url: String, user: String?, password: String?): DbDataSource =
    DbDataSource(project, LocalDataSource(name, url, user, password)).also { list(project) += it }

  @JvmStatic
  fun findDataSource(project: Project, uniqueId: String?): DbDataSource? = list(project).firstOrNull { it.uniqueId == uniqueId }

  @JvmStatic
  fun refresh(ds: DbDataSource, callback: Runnable?) {
    ds.refresh()
    callback?.run()
  }
}

object DasUtil {
  @JvmStatic
  fun <T> getSchemaElements(ds: DbDataSource, type: Class<T>): List<T> = ds.schemas.flatMap { it.children }.filterIsInstance(type)

  @JvmStatic
  fun getTables(ds: DbDataSource): List<DasTable> = getSchemaElements(ds, DasTable::class.java)

  @JvmStatic
  fun getSchema(o: DasObject): String = nameOf(o, ObjectKind.SCHEMA)

  @JvmStatic
  fun getCatalog(o: DasObject): String = nameOf(o, ObjectKind.DATABASE)

  private fun nameOf(o: DasObject, kind: ObjectKind) = generateSequence(o) { it.dasParent }.firstOrNull { it.kind == kind }?.name ?: ""
}
