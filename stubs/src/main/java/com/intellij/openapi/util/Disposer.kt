// Stand-in for the IDE host: a tree of disposables; disposing a parent disposes its children first.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.IdentityHashMap

object Disposer {
  private val children = IdentityHashMap<Disposable, MutableList<Disposable>>()

  /** A new, distinct disposable. */
  @JvmStatic fun newDisposable() = object : Disposable {
    override fun dispose() {}
  }

  @Synchronized fun register(parent: Disposable, child: Disposable) {
    children.getOrPut(parent) { ArrayList() } += child
  }

  @JvmStatic fun dispose(d: Disposable) {
    synchronized(this) { children.remove(d) }?.reversed()?.forEach(::dispose)
    d.dispose()
  }
}
