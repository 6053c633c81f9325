// Stand-in for the IDE host: string helpers.
package com.intellij.openapi.util.text

object StringUtil {
  @JvmStatic fun isEmpty(s: String?) = s.isNullOrEmpty()
  @JvmStatic fun equalsIgnoreCase(a: String?, b: String?) = a.equals(b, true)
  @JvmStatic fun startsWithIgnoreCase(s: String, prefix: String) = s.startsWith(prefix, true)
}
