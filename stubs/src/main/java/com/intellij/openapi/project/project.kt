// Stand-in for the IDE host: a project with a base folder, modules and light services.
package com.intellij.openapi.project

import com.intellij.openapi.extensions.PluginXml
import com.intellij.openapi.module.Module
import com.intellij.openapi.vfs.LocalFileSystem

class Project(val name: String, val basePath: String) {
  val modules = mutableListOf<Module>()
  private val services = HashMap<Class<*>, Any>()

  fun addModule(name: String) = Module(this, name).also { modules += it }

  @Suppress("UNCHECKED_CAST")
  @Synchronized
  fun <T> getService(c: Class<T>) = (services[c] ?: PluginXml.createService(c, this)?.also { services[c] = it }) as T
}

object ProjectUtil {
  fun guessProjectDir(p: Project) = LocalFileSystem.getInstance().findFileByPath(p.basePath)
}
