/*
 * Provides a project file-browse field for picking a Liquibase changelog and resolving its path to
 * a PsiFile. The chooser and the lookup both use the roots from
 * ProjectBrowseDirectoryField.guessRoots, so picking and resolving search the same places. The
 * companion functions also serve callers that have only a path string.
 */
package com.intellij.liquibase.common.gui

import com.intellij.ide.IdeCoreBundle
import com.intellij.jpa.jpb.model.ui.component.AbstractProjectBrowseFileField
import com.intellij.jpa.jpb.model.ui.component.ProjectBrowseDirectoryField
import com.intellij.liquibase.common.msg.LiquibaseResourceBundle
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager


class ChangeLogField(project: Project, module: Module?) :
  AbstractProjectBrowseFileField(project, module, createFileChooser(project, module)) {

  /**
   * Resolves whatever text the field currently holds, using this field's module, and returns null
   * when no root contains that path.
   */
  fun getChangeLogFile(): PsiFile? {
    return getChangeLogFile(myProject, childComponent.text, module)
  }

  companion object {
    /**
     * Roots are tried in the order guessRoots gives them and the first hit wins, so a path present
     * under two roots resolves to the earlier one.
     */
    fun getChangeLogFile(project: Project, changeLogPath: String, module: Module? = null): PsiFile? {
      val file = ProjectBrowseDirectoryField.guessRoots(project, module)
        .firstNotNullOfOrNull { it.findFileByRelativePath(changeLogPath) }
        ?: return null
      return PsiManager.getInstance(project).findFile(file)
    }

    /**
     * Lets the user pick one file with an xml, yaml, yml or json extension, no jars and no hidden
     * files.
     */
    fun createFileChooser(project: Project, module: Module?): FileChooserDescriptor {

      val changeLog = LiquibaseResourceBundle.message("change.log")

      return FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor()
        .withExtensionFilter(IdeCoreBundle.message("file.chooser.files.label", changeLog), "xml", "yaml", "yml", "json")
        .withRoots(*ProjectBrowseDirectoryField.guessRoots(project, module))
        .withShowHiddenFiles(false)
        .withTreeRootVisible(true)
        .apply {
          // Uses the IDE's own chooser instead of the native system dialog.
          isForcedToUseIdeaFileChooser = true
        }
    }
  }
}
