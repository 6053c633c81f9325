// Stand-in for the IDE host: a data source the project registered, with its model read from the database.
package com.intellij.database.psi

import com.intellij.database.dataSource.DatabaseModelReader
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.DasNamespace
import com.intellij.openapi.project.Project

interface DbElement {
  val name: String
  val dataSource: DbDataSource
}

class DbDataSource(val project: Project, val delegate: LocalDataSource) : DbElement {
  override val name get() = delegate.name
  override val dataSource get() = this
  val uniqueId get() = delegate.uniqueId

  /** The schemas as last read; the model is not re-read until refresh(). */
  @Volatile
  var schemas: List<DasNamespace> = emptyList()
    private set

  @Volatile
  var loadError: Exception? = null
    private set

  init {
    refresh()
  }

  @Synchronized
  fun refresh() {
    try {
      schemas = DatabaseModelReader.read(delegate)
      loadError = null
    } catch (e: Exception) {
      schemas = emptyList()
      loadError = e
    }
  }

  override fun toString() = name
}
