/*
 * Renders DiffScope values in a combo as localized text, filling the selected-entities entry with
 * the number of chosen files and the entity total given at construction.
 */
package com.intellij.liquibase.common.gui

import com.intellij.liquibase.common.msg.LiquibaseResourceBundle
import java.awt.Component
import javax.swing.DefaultListCellRenderer
import javax.swing.JList

/**
 * Shows a diff scope; for selected entities, how many of the unit's entities are chosen.
 */
class MyRenderer(private val entityCount: Int) : DefaultListCellRenderer() {
  override fun getListCellRendererComponent(list: JList<*>?, value: Any?, index: Int, isSelected: Boolean,
                                            cellHasFocus: Boolean): Component {
    val text = when (value) {
      // The count is read from the shared enum constant's customScopeFiles; e.g. 3 files and
      // entityCount 10 fill the message with 3 and 10.
      DiffScope.SelectedEntities -> LiquibaseResourceBundle.message("diff.scope.selected", DiffScope.SelectedEntities.customScopeFiles.size, entityCount)
      DiffScope.AllPlaces -> LiquibaseResourceBundle.message("diff.scope.all")
      else -> ""
    }
    return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus)
  }
}
