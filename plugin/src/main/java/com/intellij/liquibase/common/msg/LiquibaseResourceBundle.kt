/*
 * Looks up the plugin's messages in the messages.LiquibaseBundle resource bundle, loaded on first
 * use, and fills their placeholders with MessageFormat.
 */
package com.intellij.liquibase.common.msg

import java.text.MessageFormat
import java.util.ResourceBundle

object LiquibaseResourceBundle {
  private val bundle by lazy { ResourceBundle.getBundle("messages.LiquibaseBundle") }

  fun message(key: String, vararg params: Any): String = MessageFormat.format(bundle.getString(key), *params)

  fun messageWithColon(key: String): String = message(key) + ":"
}
