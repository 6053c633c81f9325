// Stand-in for the IDE host: a dialog base with simple actions that close it with their exit code.
package com.intellij.jpa.jpb.model.ui.dialog

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import java.awt.event.ActionEvent
import javax.swing.AbstractAction

abstract class HDialogWrapper(project: Project) : DialogWrapper(project) {
  open inner class SimpleAction(name: String, private val exitCode: Int, private val validate: Boolean) : AbstractAction(name) {
    override fun actionPerformed(e: ActionEvent?) = doAction(e)

    open fun doAction(e: ActionEvent?) {
      if (validate) closeIfValid(exitCode) else close(exitCode)
    }
  }
}
