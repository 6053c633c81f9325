// Stand-in for the IDE host: a set of files to search.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import java.util.*;

public abstract class GlobalSearchScope {
  public abstract boolean contains(VirtualFile file);

  public static GlobalSearchScope allScope(Project project) { return of(f -> true); }

  /** Files under the project folder or any module root. */
  public static GlobalSearchScope projectScope(Project project) { return filesUnder(FilenameIndex.roots(project, true, true)); }

  /** Files at or below any of the roots. */
  public static GlobalSearchScope filesUnder(Collection<VirtualFile> roots) {
    List<String> paths = roots.stream().map(r -> r.getPath().replaceAll("/$", "") + "/").toList();
    return of(f -> paths.stream().anyMatch(r -> (f.getPath() + "/").startsWith(r)));
  }

  private static GlobalSearchScope of(java.util.function.Predicate<VirtualFile> p) {
    return new GlobalSearchScope() {
      public boolean contains(VirtualFile file) { return p.test(file); }
    };
  }
}
