// Stand-in for the IDE host: database identifier comparison.
package com.intellij.jpa.jpb.model.model

object DbIdentifierHelper {
  @JvmStatic
  fun compareIdentifier(a: String?, b: String?): Boolean = a != null && b != null && unquote(a).equals(unquote(b), true)

  @JvmStatic
  fun convertToClearValidIdentifier(name: String): String = unquote(name).replace(Regex("[^\\w$]"), "_")

  @JvmStatic
  fun unquote(name: String): String = name.trim().removeSurrounding("\"").removeSurrounding("`").removeSurrounding("[", "]")
}
