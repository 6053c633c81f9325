// Stand-in for the IDE host: maps XML tags to the plug-in's DOM interfaces through dynamic proxies.
package com.intellij.util.xml;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.PluginXml;
import com.intellij.openapi.project.Project;
import com.intellij.psi.xml.XmlTag;
import java.beans.Introspector;
import java.lang.reflect.*;
import java.util.*;

// Roots: <dom.rootInterface rootTagName="databaseChangeLog" domInterface="..."/> in plugin.xml (namespace com.intellij).
public class DomManager {
  private static final ExtensionPointName<Object> ROOTS = ExtensionPointName.create("com.intellij.dom.rootInterface");

  public static DomManager getDomManager(Project project) { return project.getService(DomManager.class); }

  public DomElement getDomElement(XmlTag tag) {
    for (Map<String, String> e : ROOTS.getExtensionElements())
      if (tag != null && tag.getLocalName().equals(e.get("rootTagName"))) return (DomElement) proxy(PluginXml.loadClass(e.get("domInterface")), tag);
    return null;
  }

  // getFoo(): GenericAttributeValue is attribute "foo", List<X> getFoos() the sub tags "foo", X getFoo() the first
  // sub tag "foo"; X addFoo(int) adds a sub tag "foo" after the last one (as first sub tag when there is none).
  private static Object proxy(Class<?> type, XmlTag tag) {
    return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
      String n = m.getName();
      if (m.isDefault()) return InvocationHandler.invokeDefault(p, m, args);
      switch (n) {
        case "getXmlTag", "getXmlElement": return tag;
        case "equals": return args[0] instanceof DomElement d && Proxy.isProxyClass(d.getClass()) && tag == d.getXmlTag();
        case "hashCode": return tag.hashCode();
        case "toString": return type.getSimpleName() + ":" + tag.getName();
      }
      String prop = Introspector.decapitalize(n.substring(3));
      Class<?> r = m.getReturnType();
      if (n.startsWith("add")) {
        XmlTag[] same = tag.findSubTags(prop);
        return proxy(r, tag.addAfter(new XmlTag(prop), same.length == 0 ? null : same[same.length - 1]));
      }
      Type arg = m.getGenericReturnType() instanceof ParameterizedType t ? t.getActualTypeArguments()[0] : Object.class;
      if (r == GenericAttributeValue.class) return attribute(tag, prop, arg == Boolean.class);
      if (r == List.class) return Arrays.stream(tag.findSubTags(singular(prop))).map(t -> proxy((Class<?>) arg, t)).toList();
      XmlTag sub = tag.findFirstSubTag(prop);
      return sub == null ? null : proxy(r, sub);
    });
  }

  private static String singular(String s) {
    if (s.endsWith("ies")) return s.substring(0, s.length() - 3) + "y";
    return s.endsWith("sses") || s.endsWith("xes") ? s.substring(0, s.length() - 2) : s.replaceAll("s$", "");
  }

  private static GenericAttributeValue<Object> attribute(XmlTag tag, String name, boolean bool) {
    return new GenericAttributeValue<>() {
      public XmlTag getXmlTag() { return tag; }
      public String getStringValue() { return tag.getAttributeValue(name); }
      public Object getValue() { return bool && getStringValue() != null ? Boolean.valueOf(getStringValue()) : getStringValue(); }
      public void setValue(Object v) { tag.setAttribute(name, v == null ? null : v.toString()); }
    };
  }
}
