package com.intellij.liquibase.common.gui

import javax.swing.JPanel

/**
 * The form of a changelog node's settings.
 */
class ChangeLogFieldFactory(val dialog: ChangeLogPreviewDialog, val isMainChangeLog: Boolean) {
  val form = Form()

  inner class Form : JPanel() {
    /**
     * Binds a field for each captioned property of the model.
     */
    suspend fun setBeanDataSourceAndCaptionsAsync(bean: ChangeLogModel, captions: Map<String, String>): Unit = TODO("[preview]")
  }
}
