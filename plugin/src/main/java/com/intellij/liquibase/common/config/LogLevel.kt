/*
 * The log levels an update can use, from SEVERE down to OFF.
 */
package com.intellij.liquibase.common.config

enum class LogLevel {
  SEVERE, WARNING, INFO, FINE, OFF
}
