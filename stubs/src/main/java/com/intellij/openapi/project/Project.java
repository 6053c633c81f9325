// Stand-in for the IDE host: a project with a base folder, modules and light services.
package com.intellij.openapi.project;

import com.intellij.openapi.extensions.PluginXml;
import com.intellij.openapi.module.Module;
import java.util.*;

public class Project {
  private final String name, basePath;
  private final List<Module> modules = new ArrayList<>();
  private final Map<Class<?>, Object> services = new HashMap<>();

  public Project(String name, String basePath) { this.name = name; this.basePath = basePath; }

  public String getName() { return name; }
  public String getBasePath() { return basePath; }
  public List<Module> getModules() { return modules; }

  public Module addModule(String name) {
    Module m = new Module(this, name);
    modules.add(m);
    return m;
  }

  @SuppressWarnings("unchecked")
  public synchronized <T> T getService(Class<T> c) {
    Object s = services.get(c);
    if (s == null && (s = PluginXml.createService(c, "com.intellij.projectService", this)) != null) services.put(c, s);
    return (T) s;
  }

  @Override public String toString() { return "Project(" + name + ")"; }
}
