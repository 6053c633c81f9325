package com.intellij.liquibase.common.gui

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.awt.LayoutManager
import javax.swing.JPanel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * A panel filled once by init(), in a coroutine tied to the parent disposable's lifetime.
 */
abstract class InitLoadingPanel(layout: LayoutManager, val parentDisposable: Disposable) : JPanel(layout) {
  private val initJob by lazy {
    val scope = CoroutineScope(Dispatchers.Default)
    Disposer.register(parentDisposable) { scope.cancel() }
    scope.launch { init() }
  }

  abstract suspend fun init()

  /** Starts init() on the first call; every call gives its job. */
  fun startInit(): Job = initJob
}
