// Stand-in for the IDE host: an extension point whose extensions come from plugin.xml.
package com.intellij.openapi.extensions;

import com.intellij.openapi.project.Project;
import java.util.*;

public final class ExtensionPointName<T> {
  private static final Map<String, List<?>> cache = new HashMap<>();
  private final String name;

  private ExtensionPointName(String name) { this.name = name; }

  public static <T> ExtensionPointName<T> create(String qualifiedName) { return new ExtensionPointName<>(qualifiedName); }

  public String getName() { return name; }

  public List<Map<String, String>> getExtensionElements() { return PluginXml.get().extensions(name); }

  @SuppressWarnings("unchecked")
  public List<T> getExtensionList() {
    synchronized (cache) {
      List<?> r = cache.get(name);
      if (r == null) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> e : getExtensionElements()) {
          String impl = e.getOrDefault("implementation", e.get("implementationClass"));
          if (impl != null) list.add(PluginXml.instantiate(PluginXml.loadClass(impl), null));
        }
        cache.put(name, r = Collections.unmodifiableList(list));
      }
      return (List<T>) r;
    }
  }

  /** Extensions of a project-level point, created with the project. */
  @SuppressWarnings("unchecked")
  public List<T> getExtensionList(Project project) {
    List<T> list = new ArrayList<>();
    for (Map<String, String> e : getExtensionElements()) list.add((T) PluginXml.instantiate(PluginXml.loadClass(e.get("implementation")), project));
    return list;
  }
}
