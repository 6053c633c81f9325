// Stand-in for the IDE host: roots offered when browsing project files.
package com.intellij.jpa.jpb.model.ui.component

import com.intellij.jpa.jpb.model.core.util.JpbVfsUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.jps.model.java.JavaModuleSourceRootTypes

object ProjectBrowseDirectoryField {
  @JvmStatic
  fun guessRoots(project: Project, module: Module?): Array<VirtualFile> {
    val types = JavaModuleSourceRootTypes.SOURCES + JavaModuleSourceRootTypes.RESOURCES
    val roots = if (module != null) ModuleRootManager.getInstance(module).getSourceRoots(types) else JpbVfsUtil.getProjectSourceRoots(project, types)
    val dir = project.basePath?.let { LocalFileSystem.getInstance().findFileByPath(it) }
    return (roots + listOfNotNull(dir)).distinct().toTypedArray()
  }
}
