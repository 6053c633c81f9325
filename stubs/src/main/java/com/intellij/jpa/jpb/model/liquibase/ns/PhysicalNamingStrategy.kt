// Stand-in for the IDE host: the project's physical naming strategy (Spring's default: CamelCase to lower snake_case).
package com.intellij.jpa.jpb.model.liquibase.ns

import com.intellij.jpa.jpb.model.model.DbIdentifierHelper
import com.intellij.openapi.project.Project

class PhysicalNamingStrategy(val project: Project) {
  fun toTableName(logicalName: String): String? = toPhysicalName(logicalName)

  fun toColumnName(logicalName: String): String? = toPhysicalName(logicalName)

  fun compareLogicalWithPhysicalTableNames(logicalName: String, physicalName: String): Boolean =
    DbIdentifierHelper.compareIdentifier(toTableName(logicalName), physicalName)

  fun compareSequence(first: String?, second: String?): Boolean =
    DbIdentifierHelper.compareIdentifier(first?.let(::toPhysicalName), second?.let(::toPhysicalName))

  fun toPhysicalName(name: String): String {
    val t = name.trim()
    if (t.length > 1 && t[0] in "\"`[") return DbIdentifierHelper.unquote(t)
    return t.replace('.', '_').replace(Regex("(?<=\\p{Ll})(?=\\p{Lu}\\p{Ll})"), "_").lowercase()
  }

  companion object {
    fun getInstance(project: Project): PhysicalNamingStrategy = project.getService(PhysicalNamingStrategy::class.java)
  }
}
