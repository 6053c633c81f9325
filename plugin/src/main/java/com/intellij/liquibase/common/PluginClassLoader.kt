package com.intellij.liquibase.common

/**
 * Runs the block with the plug-in's class loader as the context class loader, so that Liquibase's
 * service lookup finds the plug-in's generators and databases.
 */
fun <T> runWithPluginClassLoader(block: () -> T): T {
  val thread = Thread.currentThread()
  val previous = thread.contextClassLoader
  thread.contextClassLoader = LiquibaseProperty::class.java.classLoader
  try {
    return block()
  }
  finally {
    thread.contextClassLoader = previous
  }
}
