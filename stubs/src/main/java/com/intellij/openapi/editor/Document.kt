// Stand-in for the IDE host: editable text of a file.
package com.intellij.openapi.editor

class Document(text: CharSequence) {
  private var t = text.toString()
  val text get() = t
  val textLength get() = t.length
  var modificationStamp = 0L
    private set

  fun setText(text: CharSequence) {
    t = text.toString()
    modificationStamp++
  }

  fun insertString(offset: Int, s: CharSequence) = setText(t.substring(0, offset) + s + t.substring(offset))
}
