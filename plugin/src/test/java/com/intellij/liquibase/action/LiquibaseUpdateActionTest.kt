package com.intellij.liquibase.action

import com.intellij.database.editor.DatabaseEditorHelper
import com.intellij.database.util.DasUtil
import com.intellij.database.util.DbUtil
import com.intellij.jpa.jpb.model.ui.component.TextFieldWithAutoCompletionWithPopupButton
import com.intellij.liquibase.TestProjects
import com.intellij.liquibase.common.config.DiffGenerationConfig
import com.intellij.liquibase.common.gui.ChangeLogField
import com.intellij.liquibase.common.gui.LiquibaseUpdateDialog
import com.intellij.liquibase.common.service.OpenDbConsole
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.Messages
import java.io.File
import kotlinx.coroutines.runBlocking
import javax.swing.Action
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

/**
 * Drives LiquibaseUpdateDialog from start to end. press writes a changelog with two changeSets,
 * fills the changelog field and sets a second field to prod. It then presses one dialog button and
 * runs LiquibaseUpdateAction on the dialog. After Update, the tests check the data source's tables
 * and the stored configuration. After Show SQL, they check the text of the opened console.
 */
class LiquibaseUpdateActionTest {
  /** Presses button 0 (Update) or 1 (Show SQL) of the dialog on a new project. */
  private fun press(button: Int, sql: String = "create table owner(id int)") = TestProjects.open().also { project ->
    TestProjects.dataSource(project)
    // ChangeSet 2 carries context demo, not the prod set below. The tests expect only the owner
    // table, from changeSet 1, in both the database and the SQL.
    File(project.basePath, "src/main/resources/c.yaml").writeText("""
      databaseChangeLog:
      - changeSet: {id: 1, author: t, changes: [{sql: "$sql"}]}
      - changeSet: {id: 2, author: t, context: demo, changes: [{sql: create table pet(id int)}]}
    """.trimIndent())
    val dialog = LiquibaseUpdateDialog(project, null)
    (dialog.contentPanel.getComponent(1) as ChangeLogField).text = "c.yaml"
    (dialog.contentPanel.getComponent(5) as TextFieldWithAutoCompletionWithPopupButton).text = "prod"
    // createActions is protected in DialogWrapper, so it is reached by reflection. The returned
    // array is indexed by the button number given to press.
    val actions = DialogWrapper::class.java.getDeclaredMethod("createActions").apply { isAccessible = true }.invoke(dialog)
    ((actions as Array<*>)[button] as Action).actionPerformed(null)
    LiquibaseUpdateAction.run(dialog)
  }

  @Test
  fun updateRefreshesDataSource() {
    val ds = DbUtil.getDataSources(press(0)).single()
    // Names containing DATABASE are filtered out, so only the table created by changeSet 1 is
    // left.
    assertEquals(listOf("OWNER"), DasUtil.getTables(ds).map { it.name }.filter { "DATABASE" !in it })
    val config = DiffGenerationConfig.getInstance(ds.project)
    // After the update, the changelog path and the data source's unique id are expected to be
    // stored in DiffGenerationConfig.
    assertEquals("c.yaml" to ds.uniqueId, config.updateChangeLogPath to config.updateDbConnectionName)
    // Invalid SQL makes the migration fail. The test expects the failure to show as a message, not
    // as a thrown exception.
    press(0, "create table (")
    assertTrue(Messages.lastMessage.contains("Migration failed"))
  }

  @Test
  fun showSqlOpensConsole() {
    val project = press(1)
    // Both calls use an unknown in-memory URL. The single() below still requires exactly one
    // opened console, the one from Show SQL.
    project.service<OpenDbConsole>().openConsole("jdbc:h2:mem:unknown", "sa", "select 1")
    runBlocking { project.service<OpenDbConsole>().openConsoleAsync("jdbc:h2:mem:unknown", "sa", "select 1") }
    val text = FileDocumentManager.getInstance().getDocument(DatabaseEditorHelper.getOpenedConsoles(project).single().file)!!.text
    assertTrue("create table owner(id int);" in text && "pet" !in text, text)
  }
}
