// Stand-in for the IDE host: the end of a process.
package com.intellij.execution.process

class ProcessEvent(val exitCode: Int)
