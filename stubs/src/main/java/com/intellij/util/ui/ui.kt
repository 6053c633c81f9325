// Stand-in for the IDE host: form panels and the placeholder text of empty components.
package com.intellij.util.ui

import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class StatusText(var text: String = "")

interface ComponentWithEmptyText {
  fun getEmptyText(): StatusText
}

/** Rows of a label and a component. */
class FormBuilder private constructor() {
  val panel = JPanel(GridBagLayout())
  private var row = 0

  fun addLabeledComponent(label: String, c: JComponent) = apply {
    listOf(JLabel(label), c).forEachIndexed { x, it ->
      panel.add(it, GridBagConstraints(x, row, 1, 1, x.toDouble(), 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, Insets(2, 4, 2, 4), 0, 0))
    }
    row++
  }

  companion object {
    fun createFormBuilder() = FormBuilder()
  }
}
