package com.intellij.liquibase.common

import com.intellij.openapi.project.Project
import liquibase.database.Database

/**
 * Writes a changelog given as XML in one file type.
 */
interface ChangeLogWriterEP {
  val fileType: LiquibaseFileType

  fun convertXmlToCurrentType(xml: String, database: Database?): String?

  companion object {
    fun getInstance(project: Project, fileType: LiquibaseFileType): ChangeLogWriterEP = TODO("[preview]")
  }
}
