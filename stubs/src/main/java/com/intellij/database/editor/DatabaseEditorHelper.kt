// Stand-in for the IDE host: opens database consoles and keeps the project's list of opened ones.
package com.intellij.database.editor

import com.intellij.database.model.DasNamespace
import com.intellij.database.psi.DbDataSource
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.CopyOnWriteArrayList

object DatabaseEditorHelper {
  data class Console(val file: VirtualFile, val dataSource: DbDataSource, val namespace: DasNamespace?)

  class Consoles : CopyOnWriteArrayList<Console>()

  fun openConsoleForFile(project: Project, ds: DbDataSource, namespace: DasNamespace?, file: VirtualFile) {
    getOpenedConsoles(project) += Console(file, ds, namespace)
  }

  fun getOpenedConsoles(project: Project): MutableList<Console> = project.getService(Consoles::class.java)
}
