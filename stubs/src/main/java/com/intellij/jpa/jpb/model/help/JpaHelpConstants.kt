// Stand-in for the IDE host: help topic ids.
package com.intellij.jpa.jpb.model.help

object JpaHelpConstants {
  object PluginDoc {
    const val liquibaseUpdate = "jpb.liquibase.update"
  }
}
