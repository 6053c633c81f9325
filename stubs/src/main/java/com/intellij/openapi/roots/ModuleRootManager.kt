// Stand-in for the IDE host: a module's roots.
package com.intellij.openapi.roots

import com.intellij.openapi.module.Module
import org.jetbrains.jps.model.module.JpsModuleSourceRootType

class ModuleRootManager(private val module: Module) {
  fun getSourceRoots(types: Set<JpsModuleSourceRootType<*>>) = module.sourceRootTypes.filterValues { it in types }.keys.toList()

  companion object {
    // In this stub each call makes a new manager, unlike IntelliJ, which returns the module's one
    // instance.
    fun getInstance(module: Module) = ModuleRootManager(module)
  }
}
