package com.intellij.liquibase.common.service

/**
 * Puts text into a database console of the data source with the given URL and user and opens it.
 */
interface OpenDbConsole {
  fun openConsole(url: String, username: String, text: String)

  suspend fun openConsoleAsync(url: String, username: String, text: String)
}
