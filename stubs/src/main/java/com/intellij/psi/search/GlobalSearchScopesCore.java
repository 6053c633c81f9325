// Stand-in for the IDE host: more search scopes.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;

public class GlobalSearchScopesCore {
  /** Files under the non-test roots of the project's modules. */
  public static GlobalSearchScope projectProductionScope(Project project) { return GlobalSearchScope.filesUnder(FilenameIndex.roots(project, false, false)); }
}
