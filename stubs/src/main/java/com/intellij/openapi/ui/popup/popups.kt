// Stand-in for the IDE host: list popups; JBPopup.chooseItem(item) does what a click on the item does.
package com.intellij.openapi.ui.popup

import java.awt.Component
import java.awt.GraphicsEnvironment
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.util.Vector
import javax.swing.JList
import javax.swing.JPopupMenu
import javax.swing.JScrollPane
import javax.swing.ListCellRenderer

object JBPopupFactory {
  fun getInstance() = this
  fun <T> createPopupChooserBuilder(items: List<T>) = PopupChooserBuilder(items)
}

class PopupChooserBuilder<T>(private val items: List<T>) {
  private val list = JList(Vector(items))
  private var callback: (T) -> Unit = {}

  fun setSelectionMode(mode: Int) = apply { list.selectionMode = mode }
  fun setRenderer(r: ListCellRenderer<in T>) = apply { list.cellRenderer = r }
  fun setItemChosenCallback(c: (T) -> Unit) = apply { callback = c }
  @Suppress("UNCHECKED_CAST")
  fun createPopup() = JBPopup(items, list) { callback(it as T) }
}

class JBPopup(val items: List<*>, private val list: JList<*>, private val callback: (Any?) -> Unit) {
  private var menu: JPopupMenu? = null

  init {
    list.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        // In this stub only a mouse click chooses an item, while IntelliJ's chooser popup also
        // chooses one on Enter.
        list.selectedValue?.let { chooseItem(it) }
      }
    })
  }

  fun chooseItem(item: Any?) {
    menu?.isVisible = false
    callback(item)
  }

  fun showUnderneathOf(owner: Component) {
    if (!GraphicsEnvironment.isHeadless() && owner.isShowing) menu = JPopupMenu().apply { add(JScrollPane(list)); show(owner, 0, owner.height) }
  }
}
