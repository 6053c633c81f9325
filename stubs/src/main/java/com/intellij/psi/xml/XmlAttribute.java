// Stand-in for the IDE host: an attribute of an XmlTag.
package com.intellij.psi.xml;

public class XmlAttribute {
  private final XmlTag tag;
  private final String name;

  XmlAttribute(XmlTag tag, String name) { this.tag = tag; this.name = name; }

  public String getName() { return name; }
  public String getLocalName() { return name.substring(name.indexOf(':') + 1); }
  public String getValue() { return tag.getAttributeValue(name); }
  public void setValue(String value) { tag.setAttribute(name, value); }
  public XmlTag getParent() { return tag; }
  public void delete() { tag.setAttribute(name, null); }
}
