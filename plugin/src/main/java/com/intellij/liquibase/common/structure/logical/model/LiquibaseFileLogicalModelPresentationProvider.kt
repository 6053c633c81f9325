/*
 * Controls how a Liquibase file's logical model is presented: its name is the underlying file's
 * name, and it always shows the Liquibase icon.
 */
package com.intellij.liquibase.common.structure.logical.model

import com.intellij.icons.AllIcons
import com.intellij.ide.presentation.PresentationProvider

import javax.swing.Icon

class LiquibaseFileLogicalModelPresentationProvider : PresentationProvider<LiquibaseFileLogicalModel>() {
  override fun getName(t: LiquibaseFileLogicalModel): String {
    return t.file.name
  }

  override fun getTypeName(t: LiquibaseFileLogicalModel): String {
    // Every model gets the same empty type name, so only the name tells files apart.
    return ""
  }

  override fun getIcon(t: LiquibaseFileLogicalModel): Icon {
    return AllIcons.Providers.Liquibase
  }
}
