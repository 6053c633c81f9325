package com.intellij.liquibase.common.gui

import com.intellij.jpa.jpb.model.model.EntityPsi
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmUnit
import com.intellij.openapi.project.Project

/**
 * A checked list of the unit's entities.
 */
class CustomEntityScopeDialog(
  val project: Project,
  val persistenceUnit: OrmUnit?,
  val puEntities: List<OrmEntity>?,
  val selectedEntities: Set<EntityPsi>,
) {
  /**
   * The chosen entities, or an empty list on cancel.
   */
  fun showAndGetResult(): List<EntityPsi> = TODO("[start]")
}
