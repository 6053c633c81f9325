// Stand-in for the IDE host: a link that opens the popup its builder returns.
package com.intellij.ui.components

import com.intellij.openapi.ui.popup.JBPopup
import java.awt.Cursor
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JLabel

class DropDownLink<T>(item: T, private val popupBuilder: (DropDownLink<T>) -> JBPopup) : JLabel(item.toString()) {
  init {
    cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
    addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        if (isEnabled) doClick()
      }
    })
  }

  /** Builds the popup and shows it under the link. */
  fun doClick() = popupBuilder(this).also { it.showUnderneathOf(this) }
}
