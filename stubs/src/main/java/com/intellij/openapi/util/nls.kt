// Stand-in for the IDE host: localization annotations.
package com.intellij.openapi.util

annotation class NlsSafe

object NlsContexts {
  annotation class Button
}
