// Stand-in for the IDE host: the shared background executor.
package com.intellij.util.concurrency

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object AppExecutorUtil {
  private val service = Executors.newCachedThreadPool { Thread(it, "app-pool").apply { isDaemon = true } }

  fun getAppExecutorService(): ExecutorService = service
}
