/*
 * Builds a modal form for a Liquibase diff with three fields: a database connection, a JPA
 * persistence unit and a diff scope. The unit combo is filled from the project's JPA units, and
 * each change of the unit refreshes the scope combo through updateByPU. OK is refused until a data
 * source is chosen, after which callers read dataStore, persistenceUnit and diffScope.
 */
package com.intellij.liquibase.common.gui

import com.intellij.jpa.jpb.model.core.model.AbstractRdbmsStore
import com.intellij.jpa.jpb.model.core.msg.JpaModelBundle
import com.intellij.jpa.jpb.model.orm.ep.OrmUnitsProvider
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmFramework
import com.intellij.jpa.jpb.model.orm.model.OrmUnit
import com.intellij.jpa.jpb.model.ui.component.DataSourceField
import com.intellij.jpa.jpb.model.ui.selectedItemTyped
import com.intellij.liquibase.common.msg.LiquibaseResourceBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.util.ui.FormBuilder
import java.awt.Dimension
import javax.swing.JComponent

/**
 * Asks for the data source, the persistence unit and the scope of a diff changelog.
 */
class LiquibaseDiffDialog(project: Project) : DialogWrapper(project) {
  private val dataStoreField = DataSourceField(project).apply { initItems(null) }
  private val unitField = ComboBox<OrmUnit?>()
  private val scopeField = DiffScopeComboBox(project, null)

  init {
    title = LiquibaseResourceBundle.message("liquibase.diff")
    val units = OrmUnitsProvider.getForFramework(JpaOrmFramework)?.getUnits(project).orEmpty()
    // With no units found, a single null item still gives the combo a selection, and
    // persistenceUnit then returns null.
    if (units.isEmpty()) unitField.addItem(null)
    units.forEach { unitField.addItem(it) }
    unitField.addActionListener { scopeField.updateByPU(persistenceUnit) }
    // The listener is registered only after the items are added, so the first selected unit is
    // pushed to the scope field here.
    scopeField.updateByPU(persistenceUnit)
    init()
  }

  override fun createCenterPanel(): JComponent = FormBuilder.createFormBuilder()
    .addLabeledComponent(JpaModelBundle.messageWithColon("db.connection"), dataStoreField)
    .addLabeledComponent(LiquibaseResourceBundle.messageWithColon("persistence.unit"), unitField)
    .addLabeledComponent(LiquibaseResourceBundle.messageWithColon("diff.scope"), scopeField)
    .panel.apply { preferredSize = Dimension(500, preferredSize.height) }

  /**
   * Blocks OK while no data source is chosen and points the message at the connection field.
   */
  override fun doValidate(): ValidationInfo? = if (dataStore == null)
    ValidationInfo(JpaModelBundle.message("field.required", JpaModelBundle.message("db.connection")), dataStoreField)
  else null

  val dataStore: AbstractRdbmsStore?
    get() = dataStoreField.field.selectedItem as? AbstractRdbmsStore

  val persistenceUnit: OrmUnit?
    get() = unitField.selectedItemTyped

  /**
   * Falls back to AllPlaces when the scope combo has no selection.
   */
  val diffScope: DiffScope
    get() = scopeField.childComponent.selectedItemTyped ?: DiffScope.AllPlaces
}
