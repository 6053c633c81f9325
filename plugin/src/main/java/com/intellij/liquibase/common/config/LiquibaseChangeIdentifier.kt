package com.intellij.liquibase.common.config

/**
 * Tells one change of a changelog apart from every other: its changeSet and its place in it.
 */
data class LiquibaseChangeIdentifier(val changeSetId: String, val author: String?, val index: Int)
