/*
 * Checks how the Liquibase update dialog picks its root changelog path, validates it and offers
 * completions. A new dialog is built after each change to the test project, so each one sees the
 * files, stored config and data sources present at that moment; the last dialog is given a PsiFile
 * to use.
 */
package com.intellij.liquibase.common.gui

import com.intellij.jpa.jpb.model.ui.component.TextFieldWithAutoCompletionWithPopupButton
import com.intellij.liquibase.TestProjects
import com.intellij.liquibase.common.config.DiffGenerationConfig
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import java.io.File
import javax.swing.SwingUtilities
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout

class LiquibaseUpdateDialogTest {
  @Test
  @Timeout(10)
  fun initPathCompletionAndValidation() {
    val project = TestProjects.open()
    fun dialog(forced: PsiFile? = null) = LiquibaseUpdateDialog(project, null, forced)
    // Assumes the changelog field is the second component of the content panel; a layout change
    // breaks every lookup through this helper.
    fun LiquibaseUpdateDialog.field() = contentPanel.getComponent(1) as ChangeLogField
    assertEquals("", dialog().field().text)
    val path = "db/changelog/db.changelog-master.yaml"
    val master = File(project.basePath, "src/main/resources/$path")
    master.apply { parentFile.mkdirs() }.writeText("databaseChangeLog:\n- changeSet: {context: demo, labels: v1}")
    assertEquals(path, dialog().field().text)
    DiffGenerationConfig.getInstance(project).updateChangeLogPath = "last.yaml"
    val last = dialog()
    val field = last.field()
    assertEquals("last.yaml", field.text)
    assertTrue(last.contentPanel.preferredSize.height > 0)
    // Each text is set before validating: a changelog that exists while no data source is
    // registered yet, a blank path, then a missing file.
    val errors = listOf(path, " ", "none.yaml").map { field.text = it; validate(last) }
    assertEquals(listOf("DB connection is required", "Root changelog file is required", "Changelog file not found"), errors)
    val offered = { listOf(5, 7).map { (last.contentPanel.getComponent(it) as TextFieldWithAutoCompletionWithPopupButton).getAutoCompletionItems() } }
    // Completion items arrive later; each empty invokeAndWait lets queued Swing events run first,
    // and the timeout bounds this loop.
    while (offered()[0].isEmpty()) SwingUtilities.invokeAndWait {}
    assertEquals(listOf(listOf("demo"), listOf("v1")), offered())

    TestProjects.dataSource(project)
    val forced = dialog(PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(master.path)))
    assertEquals("src/main/resources/$path", forced.field().text)
    assertNull(validate(forced))
  }

  /**
   * doValidate is protected in DialogWrapper, so it is called by reflection; a null result,
   * meaning valid input, gives a null message.
   */
  private fun validate(dialog: DialogWrapper) =
    (DialogWrapper::class.java.getDeclaredMethod("doValidate").apply { isAccessible = true }.invoke(dialog) as ValidationInfo?)?.message
}
