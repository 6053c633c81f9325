package com.intellij.liquibase.common.gui

import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreeNode

/**
 * The children of the node (all descendants when recursive) whose user object is of the class.
 */
fun <N : TreeNode, T> getChildrenNodeByUserObjectType(node: N, clazz: Class<T>, recursive: Boolean = false): List<N> {
  val result = mutableListOf<N>()
  for (child in node.children()) {
    @Suppress("UNCHECKED_CAST")
    child as N
    if (clazz.isInstance((child as? DefaultMutableTreeNode)?.userObject)) result += child
    if (recursive) result += getChildrenNodeByUserObjectType(child, clazz, true)
  }
  return result
}

fun <T> DefaultMutableTreeNode.getChildrenNodeByUserObjectType(clazz: Class<T>): List<DefaultMutableTreeNode> =
  getChildrenNodeByUserObjectType(this, clazz)
