// Stand-in for the IDE host: a module with source roots and libraries.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import java.util.*;
import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

public class Module {
  private final Project project;
  private final String name;
  private final Map<VirtualFile, JpsModuleSourceRootType<?>> roots = new LinkedHashMap<>();
  private final List<String> libraries = new ArrayList<>();

  public Module(Project project, String name) { this.project = project; this.name = name; }

  public String getName() { return name; }
  public Project getProject() { return project; }
  public Map<VirtualFile, JpsModuleSourceRootType<?>> getSourceRootTypes() { return roots; }
  public void addSourceRoot(VirtualFile root, JpsModuleSourceRootType<?> type) { roots.put(root, type); }
  public void addLibrary(String name) { libraries.add(name); }
  public List<String> getLibraryNames() { return libraries; }
  /** Dependencies are not modelled: the scope is this module's roots. */
  public GlobalSearchScope getModuleScope(boolean includeDeps) { return GlobalSearchScope.filesUnder(roots.keySet()); }
  @Override public String toString() { return "Module(" + name + ")"; }
}
