// Stand-in for the IDE host: a test answers the next dialog instead of showing it.
package com.intellij.ui

object UiInterceptors {
  private val next = ArrayDeque<(Any) -> Unit>()

  @JvmStatic fun register(interceptor: (Any) -> Unit) = next.addLast(interceptor)

  @JvmStatic fun tryIntercept(component: Any) = next.removeFirstOrNull()?.invoke(component) != null
}
