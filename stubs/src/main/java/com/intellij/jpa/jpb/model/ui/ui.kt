// Stand-in for the IDE host: typed access to a combo box's selection.
package com.intellij.jpa.jpb.model.ui

import javax.swing.JComboBox

@Suppress("UNCHECKED_CAST")
var <T> JComboBox<T>.selectedItemTyped: T?
  get() = selectedItem as T?
  set(value) {
    selectedItem = value
  }

@JvmName("selectedItemAs")
@Suppress("UNCHECKED_CAST")
fun <T> JComboBox<*>.getSelectedItemTyped(): T? = selectedItem as T?
