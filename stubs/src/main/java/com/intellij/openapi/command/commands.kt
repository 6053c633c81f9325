// Stand-in for the IDE host: write commands (run in place).
package com.intellij.openapi.command

import com.intellij.openapi.project.Project

class WriteCommandAction private constructor() {
  /** [E] is the exception type the block may throw. */
  fun <E : Throwable> run(block: () -> Unit) = block()

  companion object {
    @JvmStatic fun writeCommandAction(project: Project?) = WriteCommandAction()
    @JvmStatic fun runWriteCommandAction(project: Project?, block: Runnable) = block.run()
  }
}

class CommandProcessor private constructor() {
  fun executeCommand(project: Project?, command: Runnable, name: String?, groupId: Any?) = command.run()

  companion object {
    private val instance = CommandProcessor()
    @JvmStatic fun getInstance() = instance
  }
}
