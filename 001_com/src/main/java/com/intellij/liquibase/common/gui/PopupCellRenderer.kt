package com.intellij.liquibase.common.gui

import com.intellij.psi.xml.XmlTag
import java.awt.Component
import javax.swing.JList
import javax.swing.ListCellRenderer
import javax.swing.tree.DefaultMutableTreeNode

/**
 * Shows a change that the merge popup offers.
 */
class PopupCellRenderer(val panel: MergeColumnPanel, val xmlTag: XmlTag?) : ListCellRenderer<DefaultMutableTreeNode> {
  override fun getListCellRendererComponent(list: JList<out DefaultMutableTreeNode>?, value: DefaultMutableTreeNode?,
                                            index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component =
    TODO("[merge]")
}
