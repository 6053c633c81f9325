package com.intellij.liquibase.common.dom

import com.intellij.util.xml.DomElement
import com.intellij.util.xml.GenericAttributeValue

/**
 * DOM view of a changelog's root tag: its property tags.
 */
interface DatabaseChangeLog : DomElement {
  val properties: List<Property>

  fun addProperty(index: Int): Property

  interface Property : DomElement {
    val name: GenericAttributeValue<String>
    val value: GenericAttributeValue<String>
    val dbms: GenericAttributeValue<String>
  }
}
