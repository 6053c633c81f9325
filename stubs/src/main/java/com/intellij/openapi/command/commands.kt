// Stand-in for the IDE host: write commands (run in place).
package com.intellij.openapi.command

import com.intellij.openapi.project.Project

class WriteCommandAction private constructor() {
  /** [E] is the exception type the block may throw. */
  fun <E : Throwable> run(block: () -> Unit) = block()

  companion object {
    fun writeCommandAction(project: Project?) = WriteCommandAction()
    fun runWriteCommandAction(project: Project?, block: Runnable) = block.run()
  }
}

object CommandProcessor {
  fun getInstance() = this
  fun executeCommand(project: Project?, command: Runnable, name: String?, groupId: Any?) = command.run()
}
