/*
 * Opens a database console for the data source whose local URL and username both match, and
 * appends the given text to that console's document. Both methods find the data source the same
 * way, build console runners for it, and pass a callback that inserts the text as a named command,
 * opens the console file in an editor and binds it to the data source. The async variant builds
 * the runners inside a read action and runs them inside write actions.
 */
package com.intellij.liquibase.database

import com.intellij.database.console.DatabaseRunners
import com.intellij.database.dataSource.DataSourceFun
import com.intellij.database.editor.DatabaseEditorHelper
import com.intellij.database.model.DasNamespace
import com.intellij.database.psi.DbElement
import com.intellij.database.util.DbUtil
import com.intellij.liquibase.common.msg.LiquibaseResourceBundle
import com.intellij.liquibase.common.service.OpenDbConsole
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.writeAction
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.PairConsumer

class OpenDbConsoleImpl(val project: Project) : OpenDbConsole {

  override fun openConsole(url: String, username: String, text: String) {
    // `firstOrNull` gives null when no data source matches the URL and username, and then nothing opens.
    val dataSource = DbUtil.getDataSources(project).firstOrNull {
      DataSourceFun.getLocalDataSource(it)?.url == url && DataSourceFun.getLocalDataSource(it)?.username == username
    } ?: return
    // The element passed in is always the matched data source, so the cast gives null unless that
    // object is also a DasNamespace.
    val consumer = PairConsumer<DbElement, VirtualFile> { element, consoleFile ->
      val namespace = element as? DasNamespace
      FileDocumentManager.getInstance().getDocument(consoleFile)?.let {
        // The document is changed inside a write action wrapped in a command, so the insertion
        // happens under write access as one labelled step.
        ApplicationManager.getApplication().runWriteAction {
          CommandProcessor.getInstance().executeCommand(
            project,
            { it.insertString(it.textLength, if (it.textLength == 0) text else "\n$text") },
            LiquibaseResourceBundle.message("copy.query.to.console"),
            null
          )
        }
      }
      FileEditorManager.getInstance(project).openFile(consoleFile, true)
      DatabaseEditorHelper.openConsoleForFile(
        project,
        element.dataSource,
        namespace,
        consoleFile
      )
    }

    val runners =
      DatabaseRunners.createDataSourceConsolesRunner(dataSource) {
        consumer.consume(dataSource, it)
      }.subRunners

    // Only the first runner is used, and indexing assumes the list is not empty.
    val subRunners = runners[0].subRunners
    if (subRunners.isNotEmpty()) {
      // With nested runners, only the one flagged default runs; if none is flagged, nothing runs
      // and the method returns without falling back to runners[0].
      val subRunner = subRunners.firstOrNull {
        it.isDefaultSubRunner
      }
      subRunner?.run()
      return
    }

    runners[0].run()
  }

  override suspend fun openConsoleAsync(url: String, username: String, text: String) {
    val dataSource = DbUtil.getDataSources(project).firstOrNull {
      DataSourceFun.getLocalDataSource(it)?.url == url && DataSourceFun.getLocalDataSource(it)?.username == username
    } ?: return

    // Runners are created under a read action, and the callback it holds runs later, when the
    // console file exists.
    val runners = readAction {
      DatabaseRunners.createDataSourceConsolesRunner(dataSource) { consoleFile ->
        val namespace = dataSource as? DasNamespace
        FileDocumentManager.getInstance().getDocument(consoleFile)?.let {
          ApplicationManager.getApplication().runWriteAction {
            CommandProcessor.getInstance().executeCommand(
              project,
              { it.insertString(it.textLength, if (it.textLength == 0) text else "\n$text") },
              LiquibaseResourceBundle.message("copy.query.to.console"),
              null
            )
          }
        }
        FileEditorManager.getInstance(project).openFile(consoleFile, true)
        DatabaseEditorHelper.openConsoleForFile(
          project,
          dataSource.dataSource,
          namespace,
          consoleFile
        )
      }.subRunners
    }

    val runner = runners[0]
    val subRunners =  runner.subRunners

    if (subRunners.isNotEmpty()) {
      // The chosen runner is started inside a write action; as in the blocking version, no default
      // sub-runner means nothing runs.
      writeAction {
        val subRunner = subRunners.firstOrNull { it.isDefaultSubRunner }
        subRunner?.run()
      }
    } else {
      writeAction {
        runner.run()
      }
    }
  }
}
