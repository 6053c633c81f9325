// Stand-in for the IDE host: source roots of the project, and progress (here run in place, on the calling thread).
package com.intellij.jpa.jpb.model.core.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.jps.model.module.JpsModuleSourceRootType

object JpbVfsUtil {
  @JvmStatic
  fun getProjectSourceRoots(project: Project, types: Set<JpsModuleSourceRootType<*>>): List<VirtualFile> =
    project.modules.flatMap { ModuleRootManager.getInstance(it).getSourceRoots(types) }
}

class HProgressManager(val project: Project) {
  fun <T> runProcessWithCanceledProgressSynchronously(action: CanceledProgressAction<T>): T = action.compute()

  companion object {
    @JvmStatic
    fun getInstance(project: Project): HProgressManager = project.getService(HProgressManager::class.java)
  }
}
