// Stand-in for the IDE host: a text field with completion items.
package com.intellij.jpa.jpb.model.ui.component

import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import javax.swing.JPanel
import javax.swing.JTextField

class TextFieldWithAutoCompletionWithPopupButton(val project: Project) : JPanel(BorderLayout()) {
  val textField = JTextField()
  private var items = listOf<String>()

  var text: String
    get() = textField.text
    set(value) {
      textField.text = value
    }

  init {
    add(textField)
  }

  fun setAutoCompletionItems(items: List<String>) {
    this.items = items.toList()
  }

  fun getAutoCompletionItems(): List<String> = items
}
