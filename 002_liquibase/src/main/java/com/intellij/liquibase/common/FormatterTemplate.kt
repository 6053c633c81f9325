package com.intellij.liquibase.common

import com.intellij.jpa.jpb.model.core.es.BuildVersion

/**
 * Fills a name template: `${semVer...}` variables and the increment placeholder.
 */
class FormatterTemplate(
  private val content: String,
  private val templateVariables: Map<String, BuildVersion>,
  private val dirPath: String?,
  private val existFileNames: Collection<String>,
) {
  fun run(): String = TODO("[location]")
}
