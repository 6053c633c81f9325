/*
 * Holds the user's choices for a new changelog: its name, target directory, optional parent
 * changelog to include it into, file format, save destination and database. It resolves the parent
 * changelog and the output directory against the project.
 */
package com.intellij.liquibase.common.gui

import com.intellij.ide.scratch.ScratchFileService
import com.intellij.ide.scratch.ScratchRootType
import com.intellij.jpa.jpb.model.core.model.DataStore
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.ui.component.AbstractProjectBrowseFileField
import com.intellij.liquibase.common.LiquibaseFileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiFile
import com.jgoodies.binding.beans.Model

class ChangeLogModel(
  @NlsSafe
  var fileName: String
) : Model() {

  var directory: String = ""
  /**
   * Null or blank means no parent changelog, so getIncludeChangeLogFile returns null.
   */
  var includeChangeLogPath: String? = null
  var includeContext: String? = null
  var includeAsFolder = false
  var fileType: LiquibaseFileType? = null
  var saveType: SaveType = SaveType.File
  var dbConnection: DataStore? = null
  var dbType: DbType? = null

  fun getIncludeChangeLogFile(project: Project): PsiFile? {
    val changeLog = includeChangeLogPath
    if (changeLog.isNullOrBlank()) {
      return null
    }
    // No module is passed, so only roots guessed for the project as a whole are searched.
    return ChangeLogField.getChangeLogFile(project, changeLog)
  }

  /**
   * For Scratch the directory field is ignored and the scratch root is returned. File, Clipboard
   * and DatabaseConsole resolve directory through getAbsolutePath.
   */
  fun getDirectoryAbsolutePath(project: Project): String {
    if (this.saveType == SaveType.Scratch) {
      return ScratchFileService.getInstance().getRootPath(ScratchRootType.getInstance())
    }
    return AbstractProjectBrowseFileField.getAbsolutePath(project, directory)
  }

  override fun toString(): String {
    // For example, fileName "changelog.xml" gives "ChangeLogModel(changelog.xml)".
    return "${this::class.simpleName}($fileName)"
  }

  enum class SaveType {
    File,
    Scratch,
    Clipboard,
    DatabaseConsole;

    /**
     * Display labels: Scratch shows "Scratch File" and DatabaseConsole shows "Database Console",
     * while File and Clipboard show their enum names.
     */
    override fun toString(): String {
      return when (this) {
        Scratch -> "Scratch File"
        DatabaseConsole -> "Database Console"
        else -> name
      }
    }
  }
}
