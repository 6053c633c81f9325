// Stand-in for the IDE host: opens a data source's consoles, files under the project's .consoles folder.
package com.intellij.database.console

import com.intellij.database.psi.DbDataSource
import com.intellij.database.script.PersistenceConsoleProvider.Runner
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.io.File
import java.util.function.Consumer

object DatabaseRunners {
  fun createDataSourceConsolesRunner(ds: DbDataSource, onConsoleFile: Consumer<VirtualFile>): Runner {
    val reuse = Runner(ds.name, true, emptyList()) { onConsoleFile.accept(consoleFile(ds, false)) }
    val fresh = Runner("New Console", false, emptyList()) { onConsoleFile.accept(consoleFile(ds, true)) }
    return Runner("Consoles", false, listOf(Runner(ds.name, false, listOf(reuse, fresh), null)), null)
  }

  private fun consoleFile(ds: DbDataSource, fresh: Boolean): VirtualFile {
    // The IDE keeps database console files under its Scratches and Consoles root, not inside the
    // project as this stub does.
    val dir = File(ds.project.basePath, ".consoles").apply { mkdirs() }
    val base = ds.name.replace(Regex("[^\\w.-]"), "_")
    var f = File(dir, "$base.sql")
    var i = 1
    while (fresh && f.exists()) f = File(dir, "${base}_${i++}.sql")
    f.createNewFile()
    return LocalFileSystem.getInstance().findFileByPath(f.path)!!
  }
}
