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

  /** The schemas as last read (none when the database cannot be read); the model is not re-read until refresh(). */
  @Volatile
  var schemas = emptyList<DasNamespace>()
    private set

  init {
    refresh()
  }

  @Synchronized
  fun refresh() {
    schemas = try {
      DatabaseModelReader.read(delegate)
    } catch (e: Exception) {
      emptyList()
    }
  }

  override fun toString() = name
}
