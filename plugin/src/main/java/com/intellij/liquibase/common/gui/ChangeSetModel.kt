package com.intellij.liquibase.common.gui

import com.intellij.psi.xml.XmlTag

/**
 * A changeSet of the preview tree: its tag, id, author, contexts and labels.
 */
class ChangeSetModel(
  val xmlTag: XmlTag? = null,
  var id: String = xmlTag?.getAttributeValue("id").orEmpty(),
  var author: String? = xmlTag?.getAttributeValue("author"),
) {
  val contexts: MutableSet<String> = linkedSetOf()
  val labels: MutableSet<String> = linkedSetOf()

  fun addContext(context: String) {
    contexts += context
  }

  fun addLabel(label: String) {
    labels += label
  }

  override fun toString(): String = "changeSet $id"
}
