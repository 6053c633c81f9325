// Stand-in for the IDE host: finds project files by walking the module roots (the project folder when there are none).
package com.intellij.psi.search;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vfs.VirtualFile;
import java.util.*;

public class FilenameIndex {
  public static Collection<VirtualFile> getAllFilesByExt(Project project, String ext, GlobalSearchScope scope) {
    Set<VirtualFile> out = new LinkedHashSet<>();
    Deque<VirtualFile> todo = new ArrayDeque<>(roots(project, true, false));
    while (!todo.isEmpty())
      for (VirtualFile f : todo.pop().getChildren())
        if (f.isDirectory()) { if (!f.getName().startsWith(".")) todo.add(f); }
        else if (ext.equalsIgnoreCase(f.getExtension()) && scope.contains(f)) out.add(f);
    return out;
  }

  static List<VirtualFile> roots(Project project, boolean tests, boolean withBase) {
    List<VirtualFile> r = new ArrayList<>();
    for (Module m : project.getModules()) m.getSourceRootTypes().forEach((f, t) -> { if (tests || !t.isForTests()) r.add(f); });
    VirtualFile base = ProjectUtil.guessProjectDir(project);
    if (base != null && (withBase || r.isEmpty())) r.add(base);
    return r;
  }
}
