// Stand-in for the IDE host: registered languages.
package com.intellij.lang

class Language private constructor(private val id: String) {
  fun getID() = id

  companion object {
    private val registered = listOf("xml", "yaml").associateWith { Language(it) }

    fun findLanguageByID(id: String?) = registered[id]
  }
}
