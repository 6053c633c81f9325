// Stand-in for the IDE host: source roots of the project, and progress (here run in place, on the calling thread).
package com.intellij.jpa.jpb.model.core.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import org.jetbrains.jps.model.module.JpsModuleSourceRootType

object JpbVfsUtil {
  fun getProjectSourceRoots(project: Project, types: Set<JpsModuleSourceRootType<*>>) =
    project.modules.flatMap { ModuleRootManager.getInstance(it).getSourceRoots(types) }
}

interface CanceledProgressAction<T> {
  fun getProgressTitle(): String
  fun compute(): T
  fun completeIndicatorText(timerIdx: Int): String
}

class HProgressManager {
  fun <T> runProcessWithCanceledProgressSynchronously(action: CanceledProgressAction<T>) = action.compute()

  companion object {
    fun getInstance(project: Project): HProgressManager = project.getService(HProgressManager::class.java)
  }
}
