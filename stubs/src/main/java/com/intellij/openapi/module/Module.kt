// Stand-in for the IDE host: a module with source roots and libraries.
package com.intellij.openapi.module

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope
import org.jetbrains.jps.model.module.JpsModuleSourceRootType

class Module(val project: Project, val name: String) {
  val sourceRootTypes = LinkedHashMap<VirtualFile, JpsModuleSourceRootType<*>>()
  val libraryNames = mutableListOf<String>()

  fun addSourceRoot(root: VirtualFile, type: JpsModuleSourceRootType<*>) = sourceRootTypes.put(root, type)
  fun addLibrary(name: String) = libraryNames.add(name)

  /** Dependencies are not modelled: the scope is this module's roots. */
  fun getModuleScope(includeDeps: Boolean) = GlobalSearchScope.filesUnder(sourceRootTypes.keys)
}
