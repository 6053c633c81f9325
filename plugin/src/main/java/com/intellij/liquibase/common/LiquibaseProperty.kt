package com.intellij.liquibase.common

/**
 * A changelog property: one value of a name for one DBMS.
 */
data class LiquibaseProperty(val name: String, val value: String, val dbms: String)
