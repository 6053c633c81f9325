/*
 * Opens a dialog where the user picks a data store, a persistence unit and a diff scope. Under
 * modal progress it then builds the changelog that would bring that store in line with the JPA
 * entities, and either previews it or reports that nothing differs. The companion's generateDiff
 * is the only step that creates the diff handler and awaits it, so other callers can get the same
 * changelog tag without the dialog.
 */
package com.intellij.liquibase.action

import com.intellij.jpa.jpb.model.core.model.AbstractRdbmsStore
import com.intellij.liquibase.common.JpaLiquibaseIntellijDiffGenerationHandler
import com.intellij.liquibase.common.gui.ChangeLogPreviewDialog
import com.intellij.liquibase.common.gui.DefaultChangeLogTreeBuilder
import com.intellij.liquibase.common.gui.DiffScope
import com.intellij.liquibase.common.gui.LiquibaseDiffDialog
import com.intellij.liquibase.common.msg.LiquibaseResourceBundle
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.psi.xml.XmlTag

/**
 * Compares the JPA entities in the chosen scope with a data source and previews the changelog.
 */
class LiquibaseDiffAction : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val dialog = LiquibaseDiffDialog(project)
    // A cancelled dialog ends the action before any database is read.
    if (!dialog.showAndGet()) return
    // The data store is asserted non-null once the dialog is confirmed, so a missing store throws
    // here.
    val store = dialog.dataStore!!
    val unitName = dialog.persistenceUnit?.name
    val tag = runWithModalProgressBlocking(project, LiquibaseResourceBundle.message("generate.diff.changes")) {
      generateDiff(project, store, unitName, dialog.diffScope)
    }
    // A null tag means the generated changelog had no changeSet, so an information message takes
    // the place of the preview.
    if (tag == null) Messages.showInfoMessage(project, LiquibaseResourceBundle.message("no.changes"), dialog.title)
    else ChangeLogPreviewDialog(project, mapOf(store to tag), DefaultChangeLogTreeBuilder(project, unitName)).show()
  }

  companion object {
    /** The changelog of the differences, as given to the preview; null when there are none. */
    suspend fun generateDiff(project: Project, store: AbstractRdbmsStore, unitName: String?, scope: DiffScope): XmlTag? =
      JpaLiquibaseIntellijDiffGenerationHandler(project, store.dbProperties, unitName, scope, emptyArray()).runAsync()
  }
}
