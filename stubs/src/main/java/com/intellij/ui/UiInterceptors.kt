// Stand-in for the IDE host: lets a test answer the next dialog instead of showing it.
package com.intellij.ui

object UiInterceptors {
  private val interceptors = ArrayDeque<(Any) -> Unit>()

  @JvmStatic fun register(interceptor: (Any) -> Unit) = interceptors.addLast(interceptor)

  /** Hands the component to the first registered interceptor, which is then dropped. */
  @JvmStatic fun tryIntercept(component: Any): Boolean = interceptors.removeFirstOrNull()?.invoke(component) != null
}
