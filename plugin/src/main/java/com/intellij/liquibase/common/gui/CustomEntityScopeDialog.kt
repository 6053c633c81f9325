/*
 * Shows one check box per entity of the given persistence unit and returns the entities left
 * checked. The boxes are built once at construction, each checked when its entity is in
 * selectedEntities. createCenterPanel stacks them vertically, and showAndGetResult reads their
 * state after the modal dialog closes.
 */
package com.intellij.liquibase.common.gui

import com.intellij.jpa.jpb.model.model.EntityPsi
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmUnit
import com.intellij.liquibase.common.msg.LiquibaseResourceBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import javax.swing.BoxLayout
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JScrollPane

/**
 * A checked list of the unit's entities.
 */
class CustomEntityScopeDialog(
  project: Project,
  val persistenceUnit: OrmUnit?,
  val puEntities: List<OrmEntity>?,
  val selectedEntities: Set<EntityPsi>,
) : DialogWrapper(project) {
  /**
   * Entities whose class pointer no longer resolves get no box, so a null unit list gives an empty
   * dialog; associateWith keeps the order of puEntities.
   */
  private val boxes = puEntities.orEmpty().mapNotNull { it.classPsiPointer?.element?.let { c -> EntityPsi.getInstance(c) } }
    .associateWith { JCheckBox(it.name, it in selectedEntities) }

  init {
    title = LiquibaseResourceBundle.message("diff.scope.entities")
    // init() calls createCenterPanel, which reads boxes; this works because boxes is declared, and
    // so initialized, above this block.
    init()
  }

  override fun createCenterPanel(): JComponent =
    JScrollPane(JPanel().apply {
      layout = BoxLayout(this, BoxLayout.Y_AXIS)
      boxes.values.forEach { add(it) }
    })

  /**
   * The chosen entities, or an empty list on cancel.
   */
  fun showAndGetResult(): List<EntityPsi> =
    if (showAndGet()) boxes.filterValues { it.isSelected }.keys.toList() else emptyList()
}
