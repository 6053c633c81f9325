// Stand-in for the IDE host: search scopes, and files found by walking the module roots (the project folder when there are none).
package com.intellij.psi.search

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VirtualFile

fun interface GlobalSearchScope {
  fun contains(file: VirtualFile): Boolean

  companion object {
    fun allScope(project: Project) = GlobalSearchScope { true }

    /** Files under the project folder or any module root. */
    fun projectScope(project: Project) = filesUnder(FilenameIndex.roots(project, true, true))

    /** Files at or below any of the roots. */
    fun filesUnder(roots: Collection<VirtualFile>): GlobalSearchScope {
      val paths = roots.map { it.path.removeSuffix("/") + "/" }
      return GlobalSearchScope { f -> paths.any { (f.path + "/").startsWith(it) } }
    }
  }
}

object GlobalSearchScopesCore {
  /** Files under the non-test roots of the project's modules. */
  fun projectProductionScope(project: Project) = GlobalSearchScope.filesUnder(FilenameIndex.roots(project, false, false))
}

object FilenameIndex {
  fun getAllFilesByExt(project: Project, ext: String, scope: GlobalSearchScope): Collection<VirtualFile> {
    val out = LinkedHashSet<VirtualFile>()
    val todo = ArrayDeque(roots(project, true, false))
    while (todo.isNotEmpty())
      for (f in todo.removeFirst().children)
        if (f.isDirectory) { if (!f.name.startsWith(".")) todo += f }
        else if (ext.equals(f.extension, true) && scope.contains(f)) out += f
    return out
  }

  fun roots(project: Project, tests: Boolean, withBase: Boolean): List<VirtualFile> {
    val r = project.modules.flatMap { m -> m.sourceRootTypes.filterValues { tests || !it.isForTests }.keys }
    val base = ProjectUtil.guessProjectDir(project)
    return if (base != null && (withBase || r.isEmpty())) r + base else r
  }
}
