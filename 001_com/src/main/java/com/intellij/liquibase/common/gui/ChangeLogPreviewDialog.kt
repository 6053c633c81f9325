package com.intellij.liquibase.common.gui

import com.intellij.jpa.jpb.model.core.model.DataStore
import com.intellij.liquibase.common.LiquibaseFileType
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.psi.xml.XmlTag
import javax.swing.JComponent
import javax.swing.tree.DefaultMutableTreeNode
import liquibase.database.Database

/**
 * The preview of generated changelogs: the tree on the left, the selected node's panel on the right.
 */
class ChangeLogPreviewDialog(
  val project: Project,
  val changeLogs: Map<DataStore, XmlTag>,
  val tree: AbstractChangeLogTreeBuilder,
  val database: Database? = null,
) {
  val disposable: Disposable
    get() = TODO("[preview]")
  val settings = Settings()
  var isGenerateToSelectedEditor = false
  var fileType: LiquibaseFileType? = null

  fun getTextEditor(source: String): TextEditor = TODO("[preview]")

  fun collectChangeSetSource(node: DefaultMutableTreeNode, fileType: LiquibaseFileType): String? = TODO("[preview]")

  class Settings(var includeSettingsEnabled: Boolean = true, var fileTypeSettingsEnabled: Boolean = true)

  inner class TextEditor(val source: String) {
    fun init(form: JComponent, panel: JComponent): Unit = TODO("[preview]")
  }
}
