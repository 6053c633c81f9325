package com.intellij.liquibase.common.gui

import com.intellij.psi.xml.XmlTag
import java.awt.Component
import javax.swing.DefaultListCellRenderer
import javax.swing.JList
import javax.swing.ListCellRenderer
import javax.swing.tree.DefaultMutableTreeNode

/**
 * Shows a change that the merge popup offers as the old and new column name of the merge with it.
 */
class PopupCellRenderer(val panel: MergeColumnPanel, val xmlTag: XmlTag?) : ListCellRenderer<DefaultMutableTreeNode> {
  private val renderer = DefaultListCellRenderer()

  override fun getListCellRendererComponent(list: JList<out DefaultMutableTreeNode>?, value: DefaultMutableTreeNode?,
                                            index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component {
    val valueTag = (value?.userObject as? ChangeModel)?.xmlTag
    val text = "${panel.getOldColumnName(valueTag)} \u2192 ${panel.getNewColumnName(valueTag)}"
    return renderer.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus)
  }
}
