/*
 * The changelog formats; each one's first listed extension is its default.
 */
package com.intellij.liquibase.common

/**
 * The changelog formats, with their file extensions.
 */
enum class LiquibaseFileType(vararg val extensions: String) {
  XML("xml"),
  YAML("yaml", "yml"),
  JSON("json"),
  SQL("sql");

  val defaultExtension: String
    get() = extensions.first()

  companion object {
    // Matches case-insensitively on a dot plus the extension, so notes.YML is YAML; a name with no
    // listed extension gives null.
    fun fromFileName(name: String): LiquibaseFileType? =
      entries.firstOrNull { type -> type.extensions.any { name.endsWith(".$it", ignoreCase = true) } }
  }
}
