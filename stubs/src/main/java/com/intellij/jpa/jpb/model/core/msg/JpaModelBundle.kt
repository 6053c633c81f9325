// Stand-in for the IDE host: messages of the JPA model.
package com.intellij.jpa.jpb.model.core.msg

import java.text.MessageFormat
import java.util.ResourceBundle

object JpaModelBundle {
  private val bundle = ResourceBundle.getBundle("messages.JpaModelBundle")

  fun message(key: String, vararg params: Any?): String = MessageFormat.format(bundle.getString(key), *params)

  fun messageWithColon(key: String): String = message(key) + ":"
}
