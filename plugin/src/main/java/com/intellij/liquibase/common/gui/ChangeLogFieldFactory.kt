package com.intellij.liquibase.common.gui

import com.intellij.jpa.jpb.model.core.model.RdbmsStore
import com.intellij.liquibase.common.LiquibaseFileType
import com.intellij.openapi.application.EDT
import com.intellij.util.ui.FormBuilder
import com.jgoodies.binding.adapter.BasicComponentFactory
import com.jgoodies.binding.beans.BeanAdapter
import com.jgoodies.binding.list.SelectionInList
import java.awt.BorderLayout
import javax.swing.JPanel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The form of a changelog node's settings.
 */
class ChangeLogFieldFactory(val dialog: ChangeLogPreviewDialog, val isMainChangeLog: Boolean) {
  val form = Form()

  inner class Form : JPanel(BorderLayout()) {
    /**
     * Binds a field for each captioned property of the model.
     */
    suspend fun setBeanDataSourceAndCaptionsAsync(bean: ChangeLogModel, captions: Map<String, String>) = withContext(Dispatchers.EDT) {
      val adapter = BeanAdapter(bean)
      val builder = FormBuilder.createFormBuilder()
      captions.forEach { (property, caption) ->
        val value = adapter.getValueModel(property)
        val field = when (property) {
          "saveType" -> BasicComponentFactory.createComboBox(SelectionInList(ChangeLogModel.SaveType.entries, value))
          // Another type shows the changelog's panel again, with the source in that type.
          "fileType" -> BasicComponentFactory.createComboBox(SelectionInList(LiquibaseFileType.entries, value)).apply {
            addActionListener { dialog.showNodePanel(dialog.tree.rootNode.getChildrenNodeByUserObjectType(ChangeLogModel::class.java).first { it.userObject === bean }) }
          }
          "dbConnection" -> BasicComponentFactory.createComboBox(SelectionInList(RdbmsStore.getAll(dialog.project), value))
          "includeAsFolder" -> BasicComponentFactory.createCheckBox(value, "")
          // Written to the model on every edit, so OK keeps the text of the field being edited.
          else -> BasicComponentFactory.createTextField(value, false)
        }
        builder.addLabeledComponent(caption, field)
      }
      add(builder.panel)
      revalidate()
    }
  }
}
