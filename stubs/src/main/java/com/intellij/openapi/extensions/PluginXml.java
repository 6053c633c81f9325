// Stand-in for the IDE host: the plug-in's META-INF/plugin.xml (extensions, services, actions), read from the classpath.
package com.intellij.openapi.extensions;

import com.intellij.openapi.project.Project;
import java.lang.reflect.*;
import java.net.URL;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

public final class PluginXml {
  private static PluginXml instance;
  private final Map<String, List<Map<String, String>>> extensions = new HashMap<>();
  private final Map<String, Map<String, String>> actions = new LinkedHashMap<>();

  public static synchronized PluginXml get() { return instance != null ? instance : (instance = new PluginXml()); }

  private PluginXml() {
    try {
      for (URL url : Collections.list(classLoader().getResources("META-INF/plugin.xml"))) {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url.toString()).getDocumentElement();
        for (Element ext : children(root.getElementsByTagName("extensions"))) {
          String ns = ext.getAttribute("defaultExtensionNs");
          for (Element e : children(ext.getChildNodes()))
            extensions.computeIfAbsent(ns.isEmpty() ? e.getTagName() : ns + "." + e.getTagName(), k -> new ArrayList<>()).add(attributes(e));
        }
        for (Element a : children(root.getElementsByTagName("action"))) actions.put(a.getAttribute("id"), attributes(a));
      }
    } catch (Exception e) {
      throw new IllegalStateException("Cannot read plugin.xml", e);
    }
  }

  private static List<Element> children(NodeList list) {
    List<Element> r = new ArrayList<>();
    for (int i = 0; i < list.getLength(); i++) if (list.item(i) instanceof Element e) r.add(e);
    return r;
  }

  private static Map<String, String> attributes(Element e) {
    Map<String, String> m = new LinkedHashMap<>();
    for (int i = 0; i < e.getAttributes().getLength(); i++) m.put(e.getAttributes().item(i).getNodeName(), e.getAttributes().item(i).getNodeValue());
    return m;
  }

  /** Attribute maps of the extension tags of the extension point with this qualified name. */
  public List<Map<String, String>> extensions(String ep) { return extensions.getOrDefault(ep, List.of()); }

  /** Attribute maps of the action tags by id. */
  public Map<String, Map<String, String>> actions() { return actions; }

  public static ClassLoader classLoader() {
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    return cl != null ? cl : PluginXml.class.getClassLoader();
  }

  public static Class<?> loadClass(String name) {
    try {
      return Class.forName(name, true, classLoader());
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /** A Kotlin object's INSTANCE, else a new instance from the (Project) or no-arg constructor. */
  public static Object instantiate(Class<?> c, Project p) {
    try {
      for (Field f : c.getFields()) if (f.getName().equals("INSTANCE") && f.getType() == c) return f.get(null);
      Constructor<?> k = null;
      if (p != null) try { k = c.getDeclaredConstructor(Project.class); } catch (NoSuchMethodException ignored) {}
      if (k == null) k = c.getDeclaredConstructor();
      k.setAccessible(true);
      return k.getParameterCount() == 0 ? k.newInstance() : k.newInstance(p);
    } catch (InvocationTargetException e) {
      throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create " + c.getName(), e);
    }
  }

  /** The implementation registered in the service extension point ep, else the class itself when concrete. */
  public static Object createService(Class<?> c, String ep, Project p) {
    for (Map<String, String> s : get().extensions(ep))
      if (c.getName().equals(s.getOrDefault("serviceInterface", s.get("serviceImplementation"))))
        return instantiate(loadClass(s.get("serviceImplementation")), p);
    return c.isInterface() || Modifier.isAbstract(c.getModifiers()) ? null : instantiate(c, p);
  }
}
