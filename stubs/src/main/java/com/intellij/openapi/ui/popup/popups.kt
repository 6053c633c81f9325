// Stand-in for the IDE host: list popups; JBPopup.chooseItem(item) does what a click on the item does.
package com.intellij.openapi.ui.popup

import java.awt.Component
import java.awt.GraphicsEnvironment
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JList
import javax.swing.JPopupMenu
import javax.swing.JScrollPane
import javax.swing.ListCellRenderer

class JBPopupFactory private constructor() {
  fun <T> createPopupChooserBuilder(items: List<T>) = PopupChooserBuilder(items)

  companion object {
    private val instance = JBPopupFactory()
    @JvmStatic fun getInstance() = instance
  }
}

class PopupChooserBuilder<T>(private val items: List<T>) {
  private val list = JList<Any?>((items as List<Any?>).toTypedArray())
  private var callback: (T) -> Unit = {}

  fun setSelectionMode(mode: Int) = apply { list.selectionMode = mode }
  @Suppress("UNCHECKED_CAST")
  fun setRenderer(r: ListCellRenderer<in T>) = apply { list.cellRenderer = r as ListCellRenderer<Any?> }
  fun setItemChosenCallback(c: (T) -> Unit) = apply { callback = c }
  @Suppress("UNCHECKED_CAST")
  fun createPopup() = JBPopup(items, list) { callback(it as T) }
}

class JBPopup(val items: List<*>, private val list: JList<Any?>, private val callback: (Any?) -> Unit) {
  private var menu: JPopupMenu? = null
  var isVisible = false
    private set

  init {
    list.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) { list.selectedValue?.let { chooseItem(it) } }
    })
  }

  fun chooseItem(item: Any?) {
    cancel()
    callback(item)
  }

  fun cancel() {
    isVisible = false
    menu?.isVisible = false
  }

  fun showUnderneathOf(owner: Component) {
    isVisible = true
    if (GraphicsEnvironment.isHeadless() || !owner.isShowing) return
    menu = JPopupMenu().apply { add(JScrollPane(list)); show(owner, 0, owner.height) }
  }
}
