package com.intellij.liquibase.common.gui

import javax.swing.tree.DefaultMutableTreeNode

/**
 * A dropForeignKeyConstraint change of the preview tree.
 */
class DropFkConstraintModel(val node: DefaultMutableTreeNode, val baseTableName: String, val constraintName: String) {
  companion object {
    fun create(node: DefaultMutableTreeNode): DropFkConstraintModel? = TODO("[merge]")
  }
}
