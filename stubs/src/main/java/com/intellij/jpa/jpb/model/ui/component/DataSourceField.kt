// Stand-in for the IDE host: a choice among the project's data sources.
package com.intellij.jpa.jpb.model.ui.component

import com.intellij.jpa.jpb.model.core.model.AbstractRdbmsStore
import com.intellij.jpa.jpb.model.core.model.DataStore
import com.intellij.jpa.jpb.model.core.model.RdbmsStore
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import java.awt.BorderLayout
import javax.swing.JPanel

class DataSourceField(val project: Project) : JPanel(BorderLayout()) {
  val field = ComboBox<DataStore>()

  init {
    add(field)
  }

  fun initItems(selected: DataStore?) {
    field.removeAllItems()
    RdbmsStore.getAll(project).forEach { field.addItem(it) }
    if (selected != null) field.selectedItem = selected
  }

  fun selectByDataSourceId(id: String?) {
    if (id == null) return
    (0 until field.itemCount).map { field.getItemAt(it) }
      .firstOrNull { (it as? AbstractRdbmsStore)?.id == id }?.let { field.selectedItem = it }
  }
}
