package com.intellij.liquibase.common.gui

import com.intellij.liquibase.TestProjects
import com.intellij.liquibase.common.config.DiffGenerationConfig
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class LiquibaseUpdateDialogTest {
  @Test
  fun initPathAndValidation() {
    val project = TestProjects.open()
    val file = LocalFileSystem.getInstance().findFileByPath(project.basePath + "/src/main/resources").createChildData(null, "c.yaml")
    DiffGenerationConfig.getInstance(project).updateChangeLogPath = "c.yaml"
    val last = LiquibaseUpdateDialog(project, null)
    val field = last.contentPanel.getComponent(1) as ChangeLogField
    assertEquals("c.yaml", field.text)
    assertTrue(last.contentPanel.preferredSize.height > 0)
    val errors = listOf("c.yaml", " ", "none.yaml").map { field.text = it; validate(last) }
    assertEquals(listOf("DB connection is required", "Root changelog file is required", "Changelog file not found"), errors)

    TestProjects.dataSource(project)
    val forced = LiquibaseUpdateDialog(project, null, PsiManager.getInstance(project).findFile(file))
    assertEquals("src/main/resources/c.yaml", (forced.contentPanel.getComponent(1) as ChangeLogField).text)
    assertNull(validate(forced))
  }

  private fun validate(dialog: DialogWrapper) =
    (DialogWrapper::class.java.getDeclaredMethod("doValidate").apply { isAccessible = true }.invoke(dialog) as ValidationInfo?)?.message
}
