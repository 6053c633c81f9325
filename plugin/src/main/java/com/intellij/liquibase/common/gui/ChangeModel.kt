package com.intellij.liquibase.common.gui

import com.intellij.psi.xml.XmlTag

/**
 * A change of the preview tree: its tag.
 */
class ChangeModel(var xmlTag: XmlTag?) {
  val tagName: String?
    get() = xmlTag?.localName

  override fun toString(): String = tagName.orEmpty()
}
