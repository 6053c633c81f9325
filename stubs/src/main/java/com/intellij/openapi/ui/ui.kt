// Stand-in for the IDE host: validation errors of dialog fields, and message boxes (headless or in unit test mode only recorded and printed).
package com.intellij.openapi.ui

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import java.awt.GraphicsEnvironment
import javax.swing.JComponent
import javax.swing.JOptionPane

class ValidationInfo(val message: String, val component: JComponent)

object Messages {
  @Volatile var lastMessage = ""

  fun showInfoMessage(project: Project?, message: String, title: String?) = show(message, title, JOptionPane.INFORMATION_MESSAGE)
  fun showErrorDialog(project: Project?, message: String?, title: String?) = show("$message", title, JOptionPane.ERROR_MESSAGE)

  private fun show(message: String, title: String?, type: Int) {
    lastMessage = message
    if (GraphicsEnvironment.isHeadless() || ApplicationManager.getApplication().isUnitTestMode) System.err.println("$title: $message")
    else JOptionPane.showMessageDialog(null, message, title, type)
  }
}
