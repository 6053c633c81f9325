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

  fun addLabeledComponent(label: String, c: JComponent) = add(JLabel(label), 0, 1, 0.0).add(c, 1, 1, 1.0).also { row++ }
  fun addComponent(c: JComponent) = add(c, 0, 2, 1.0).also { row++ }

  private fun add(c: JComponent, x: Int, width: Int, weight: Double) = apply {
    panel.add(c, GridBagConstraints(x, row, width, 1, weight, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, Insets(2, 4, 2, 4), 0, 0))
  }

  companion object {
    @JvmStatic fun createFormBuilder() = FormBuilder()
  }
}
