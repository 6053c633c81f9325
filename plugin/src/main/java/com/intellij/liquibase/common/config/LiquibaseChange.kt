package com.intellij.liquibase.common.config

/**
 * Settings of one change tag: which changelog it goes to, and the context and labels of its
 * changeSet.
 */
class LiquibaseChange(
  val tagName: String,
  var location: Location = Location.MAIN_CHANGE_LOG,
  var context: String? = null,
  var labels: String? = null,
) {
  enum class Location { MAIN_CHANGE_LOG, SECONDARY_CHANGE_LOG }
}
