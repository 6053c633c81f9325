// Stand-in for the IDE host: something to release.
package com.intellij.openapi

fun interface Disposable {
  fun dispose()
}
