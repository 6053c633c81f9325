// Stand-in for the IDE host: a module's roots.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import java.util.*;
import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

public class ModuleRootManager {
  private final Module module;

  private ModuleRootManager(Module module) { this.module = module; }

  public static ModuleRootManager getInstance(Module module) { return new ModuleRootManager(module); }

  public List<VirtualFile> getSourceRoots(Set<? extends JpsModuleSourceRootType<?>> types) {
    return module.getSourceRootTypes().entrySet().stream().filter(e -> types.contains(e.getValue())).map(Map.Entry::getKey).toList();
  }
}
