/*
 * Pairs a preview tree node that holds a dropForeignKeyConstraint change with the base table and
 * constraint names read from that change's tag.
 */
package com.intellij.liquibase.common.gui

import javax.swing.tree.DefaultMutableTreeNode

/**
 * A dropForeignKeyConstraint change of the preview tree.
 */
class DropFkConstraintModel(val node: DefaultMutableTreeNode, val baseTableName: String, val constraintName: String) {
  companion object {
    /**
     * Returns null unless the node holds a ChangeModel whose tag is dropForeignKeyConstraint and
     * has both attributes.
     */
    fun create(node: DefaultMutableTreeNode): DropFkConstraintModel? {
      val tag = (node.userObject as? ChangeModel)?.xmlTag ?: return null
      if (tag.localName != "dropForeignKeyConstraint") return null
      return DropFkConstraintModel(node, tag.getAttributeValue("baseTableName") ?: return null,
                                   tag.getAttributeValue("constraintName") ?: return null)
    }
  }
}
