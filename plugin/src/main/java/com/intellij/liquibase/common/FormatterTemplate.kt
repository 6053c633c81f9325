package com.intellij.liquibase.common

import com.intellij.jpa.jpb.model.core.es.BuildVersion
import java.io.File

/**
 * Fills a name template: `${semVer...}` variables and the increment placeholder.
 */
class FormatterTemplate(
  private val content: String,
  private val templateVariables: Map<String, BuildVersion>,
  private val dirPath: String?,
  private val existFileNames: Collection<String>,
) {
  /** `${v}` is the version, `${v.major}`/`minor`/`patch` its parts; the increment is the lowest free number. */
  fun run(): String {
    val text = Regex("""\$\{(\w+)(?:\.(\w+))?}""").replace(content) { m ->
      val v = templateVariables[m.groupValues[1]] ?: return@replace m.value
      when (m.groupValues[2]) {
        "major" -> "${v.major}"
        "minor" -> "${v.minor}"
        "patch" -> "${v.patch}"
        else -> v.version
      }
    }
    if (!text.contains(LiquibaseHelper.INCREMENT_PATTERN)) return text
    val files = dirPath?.let { File(it).listFiles() }.orEmpty().flatMap { listOf(it.name, it.nameWithoutExtension) }
    return generateSequence(1) { it + 1 }
      .map { text.replace(LiquibaseHelper.INCREMENT_PATTERN, "$it") }
      .first { it !in existFileNames && it !in files }
  }
}
