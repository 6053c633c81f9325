// Stand-in for the IDE host: a dialog base with simple actions that close it with their exit code.
package com.intellij.jpa.jpb.model.ui.dialog

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import java.awt.event.ActionEvent
import javax.swing.AbstractAction

abstract class HDialogWrapper(project: Project) : DialogWrapper(project) {
  open inner class SimpleAction(name: String, private val exitCode: Int, private val validate: Boolean) : AbstractAction(name) {
    override fun actionPerformed(e: ActionEvent?) = doAction(e)

    /** Closes with the exit code unless validation reports a problem, which is shown in the window as on OK. */
    open fun doAction(e: ActionEvent?) {
      val problem = if (validate) doValidate() else null
      if (problem == null) close(exitCode) else setErrorText(problem.message)
    }
  }
}
