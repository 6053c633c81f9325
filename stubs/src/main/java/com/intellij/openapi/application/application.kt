// Stand-in for the IDE host: the application; read/write actions run in place, the EDT dispatcher and non-blocking read actions.
package com.intellij.openapi.application

import com.intellij.openapi.project.Project
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import javax.swing.SwingUtilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing

class Application {
  @Volatile var isUnitTestMode = false
  fun runWriteAction(r: Runnable) = r.run()
}

object ApplicationManager {
  private val app = Application()
  fun getApplication() = app
}

fun <T> runReadAction(block: () -> T): T = block()

suspend fun <T> readAction(block: () -> T): T = block()

suspend fun <T> writeAction(block: () -> T): T = block()

suspend fun <T> edtWriteAction(block: () -> T): T = block()

val Dispatchers.EDT get() = Dispatchers.Swing

object ModalityState {
  fun any() = this
}

object ReadAction {
  fun <T> nonBlocking(task: () -> T) = NonBlockingReadAction(task)
}

/** Runs nothing until [submit]: then the task on the executor and the UI callback on the Swing thread. */
class NonBlockingReadAction<T>(private val task: () -> T) {
  private var onUi: ((T) -> Unit)? = null

  fun inSmartMode(project: Project) = this
  fun coalesceBy(vararg keys: Any) = this
  fun finishOnUiThread(state: ModalityState, callback: (T) -> Unit) = apply { onUi = callback }

  fun submit(executor: Executor): CompletableFuture<T> {
    val f = CompletableFuture.supplyAsync(task, executor)
    val ui = onUi ?: return f
    return f.thenApplyAsync({ ui(it); it }, SwingUtilities::invokeLater)
  }
}
