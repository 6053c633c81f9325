/*
 * Extension point through which each changelog format turns generated XML into its own text.
 * getInstance ignores the project argument, returns the first registered writer whose type
 * matches, and throws NoSuchElementException when none matches.
 */
package com.intellij.liquibase.common

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import liquibase.database.Database

/**
 * Writes a changelog given as XML in one file type.
 */
interface ChangeLogWriterEP {
  val fileType: LiquibaseFileType

  fun convertXmlToCurrentType(xml: String, database: Database?): String?

  companion object {
    private val EP_NAME = ExtensionPointName.create<ChangeLogWriterEP>("com.intellij.liquibase.changeLogWriter")

    fun getInstance(project: Project, fileType: LiquibaseFileType): ChangeLogWriterEP = EP_NAME.extensionList.first { it.fileType == fileType }
  }
}
