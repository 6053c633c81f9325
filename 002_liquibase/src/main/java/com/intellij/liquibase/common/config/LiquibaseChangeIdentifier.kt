package com.intellij.liquibase.common.config

/**
 * Tells one change of a changelog apart from every other.
 */
data class LiquibaseChangeIdentifier(val changeSetId: String, val changeName: String, val index: Int)
