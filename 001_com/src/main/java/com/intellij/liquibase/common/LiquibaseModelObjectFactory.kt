package com.intellij.liquibase.common

import liquibase.structure.core.Column

/**
 * Creates the Liquibase structure objects of the reference model.
 */
class LiquibaseModelObjectFactory {
  fun createIndexColumn(name: String): Column = TODO("[diff]")
}
