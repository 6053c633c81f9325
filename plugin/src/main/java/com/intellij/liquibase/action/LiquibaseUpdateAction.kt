/*
 * Shows the update dialog, preset to the editor's file when that file's text mentions
 * databaseChangeLog, and then acts on the button that closed the dialog. Update applies the
 * changelog to the live database and tells every registered listener an exit code of 0 or 1. Show
 * SQL collects the SQL in a writer and opens it in a database console only when the run succeeded.
 * A failure in either run is shown in an error dialog instead of being thrown.
 */
package com.intellij.liquibase.action

import com.intellij.execution.process.ProcessEvent
import com.intellij.jpa.jpb.model.core.model.AbstractRdbmsStore
import com.intellij.liquibase.common.LiquibaseCommandManager
import com.intellij.liquibase.common.gui.LiquibaseUpdateDialog
import com.intellij.liquibase.common.msg.LiquibaseResourceBundle
import com.intellij.liquibase.common.service.OpenDbConsole
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.ui.Messages
import java.io.StringWriter

/**
 * Opens the update dialog, on the changelog of the current editor if it is one, and runs its choice.
 */
class LiquibaseUpdateAction : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {
    // Any PSI file whose text contains databaseChangeLog counts as a changelog; for any other file
    // null is passed and the dialog starts without one.
    val changeLog = e.getData(CommonDataKeys.PSI_FILE)?.takeIf { it.text.contains("databaseChangeLog") }
    run(LiquibaseUpdateDialog(e.project ?: return, e.getData(LangDataKeys.MODULE), changeLog).apply { show() })
  }

  companion object {
    private val EP_NAME = ExtensionPointName.create<LiquibaseUpdateListener>("com.intellij.liquibase.updateListener")

    /**
     * Update tells every listener the exit code of the run; Show SQL opens the update's SQL in a console.
     */
    fun run(dialog: LiquibaseUpdateDialog) {
      // A null writer selects a real update, and a StringWriter selects SQL-only output; any other
      // exit code, such as a cancel, returns without running anything.
      val sql = when (dialog.exitCode) {
        LiquibaseUpdateDialog.UPDATE_DB_CODE -> null
        LiquibaseUpdateDialog.SHOW_SQL_CODE -> StringWriter()
        else -> return
      }
      val project = dialog.project
      val store = dialog.dataStore as AbstractRdbmsStore
      val props = store.dbProperties
      // The exit code is 0 when update returns and 1 after any Exception, whose message is shown
      // first.
      val exitCode = try {
        LiquibaseCommandManager.getInstance(project)
          .update(props, dialog.changeLogFile!!.virtualFile, dialog.contexts, dialog.labels, dialog.logLevel, sql)
        0
      } catch (e: Exception) {
        Messages.showErrorDialog(project, e.message, LiquibaseResourceBundle.message("liquibase.update"))
        1
      }
      if (sql == null) EP_NAME.getExtensionList(project).forEach { it.processTerminated(store, ProcessEvent(exitCode)) }
      else if (exitCode == 0) project.service<OpenDbConsole>().openConsole(props.url, props.user ?: "", sql.toString())
    }
  }
}
