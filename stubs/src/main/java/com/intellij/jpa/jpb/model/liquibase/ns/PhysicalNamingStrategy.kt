// Stand-in for the IDE host: the project's physical naming strategy (Spring's default: CamelCase to lower snake_case).
package com.intellij.jpa.jpb.model.liquibase.ns

import com.intellij.jpa.jpb.model.model.DbIdentifierHelper
import com.intellij.openapi.project.Project

class PhysicalNamingStrategy {
  fun toTableName(logicalName: String): String? = toPhysicalName(logicalName)

  fun toColumnName(logicalName: String): String? = toPhysicalName(logicalName)

  fun compareLogicalWithPhysicalTableNames(logicalName: String, physicalName: String) =
    DbIdentifierHelper.compareIdentifier(toTableName(logicalName), physicalName)

  fun compareSequence(first: String?, second: String?) =
    DbIdentifierHelper.compareIdentifier(first?.let(::toPhysicalName), second?.let(::toPhysicalName))

  private fun toPhysicalName(name: String) = name.trim().let {
    if (it.length > 1 && it[0] in "\"`[") DbIdentifierHelper.unquote(it)
    else it.replace('.', '_').replace(Regex("(?<=\\p{Ll})(?=\\p{Lu}\\p{Ll})"), "_").lowercase()
  }

  companion object {
    fun getInstance(project: Project): PhysicalNamingStrategy = project.getService(PhysicalNamingStrategy::class.java)
  }
}
