package com.intellij.liquibase.common.gui

import com.intellij.openapi.Disposable
import java.awt.LayoutManager
import javax.swing.JPanel

/**
 * A panel filled once by init(), in a coroutine tied to the parent's lifetime.
 */
abstract class InitLoadingPanel(layout: LayoutManager, val parent: Disposable) : JPanel(layout) {
  abstract suspend fun init()

  fun startInit(): Unit = TODO("[preview]")
}
