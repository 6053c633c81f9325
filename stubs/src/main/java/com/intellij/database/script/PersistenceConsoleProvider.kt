// Stand-in for the IDE host: console runners of the database tool.
package com.intellij.database.script

interface PersistenceConsoleProvider {
  class Runner(val name: String, val isDefaultSubRunner: Boolean, val subRunners: List<Runner>, private val action: Runnable?) : Runnable {
    override fun run() {
      action?.run()
    }
  }
}
