// Stand-in for the IDE host: a mutable XML tag tree parsed from text; getText() serializes it back.
package com.intellij.psi.xml;

import com.intellij.psi.PsiFile;
import java.io.StringReader;
import java.util.*;
import javax.xml.parsers.*;
import org.xml.sax.*;
import org.xml.sax.ext.DefaultHandler2;

public class XmlTag {
  private final String name;
  private final Map<String, String> attrs = new LinkedHashMap<>();
  private final List<Object> children = new ArrayList<>(); // XmlTag or raw (escaped) text
  private XmlTag parent;
  XmlFile file;

  public XmlTag(String name) { this.name = name; }

  /** Parses one XML document, keeping attribute order and namespace prefixes as written. */
  public static XmlTag parse(String text) {
    Deque<XmlTag> stack = new ArrayDeque<>();
    List<XmlTag> root = new ArrayList<>();
    DefaultHandler2 h = new DefaultHandler2() {
      boolean cdata;
      @Override public void startElement(String uri, String local, String qName, Attributes a) {
        XmlTag t = new XmlTag(qName);
        for (int i = 0; i < a.getLength(); i++) t.attrs.put(a.getQName(i), a.getValue(i));
        if (stack.isEmpty()) root.add(t);
        else (t.parent = stack.peek()).children.add(t);
        stack.push(t);
      }
      @Override public void endElement(String uri, String local, String qName) { stack.pop(); }
      @Override public void characters(char[] ch, int s, int n) { text(cdata ? new String(ch, s, n) : escape(new String(ch, s, n))); }
      @Override public void comment(char[] ch, int s, int n) { text("<!--" + new String(ch, s, n) + "-->"); }
      @Override public void startCDATA() { text("<![CDATA["); cdata = true; }
      @Override public void endCDATA() { text("]]>"); cdata = false; }
      void text(String s) {
        if (stack.isEmpty()) return;
        List<Object> c = stack.peek().children;
        if (!c.isEmpty() && c.getLast() instanceof String last) c.set(c.size() - 1, last + s);
        else c.add(s);
      }
    };
    try {
      SAXParser p = SAXParserFactory.newInstance().newSAXParser();
      p.getXMLReader().setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      p.setProperty("http://xml.org/sax/properties/lexical-handler", h);
      p.parse(new InputSource(new StringReader(text)), h);
    } catch (Exception e) {
      // Malformed text gives IllegalArgumentException here, while IntelliJ's createTagFromText
      // throws IncorrectOperationException.
      throw new IllegalArgumentException("Invalid XML: " + e.getMessage(), e);
    }
    return root.getFirst();
  }

  private static String escape(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

  public String getName() { return name; }
  public String getLocalName() { return name.substring(name.indexOf(':') + 1); }
  public XmlTag getParentTag() { return parent; }
  public boolean isEmpty() { return children.stream().allMatch(c -> c instanceof String s && s.isBlank()); }
  public String getAttributeValue(String name) { return attrs.get(name); }
  public XmlAttribute getAttribute(String name) { return attrs.containsKey(name) ? new XmlAttribute(this, name) : null; }
  public XmlAttribute[] getAttributes() { return attrs.keySet().stream().map(n -> new XmlAttribute(this, n)).toArray(XmlAttribute[]::new); }
  public XmlTag[] getSubTags() { return children.stream().filter(XmlTag.class::isInstance).toArray(XmlTag[]::new); }
  public XmlTag[] findSubTags(String n) { return Arrays.stream(getSubTags()).filter(t -> n.equals(t.name) || n.equals(t.getLocalName())).toArray(XmlTag[]::new); }

  /** The XmlFile for tags of a file, null for tags made from text. */
  public PsiFile getContainingFile() { return root().file; }

  private XmlTag root() {
    XmlTag t = this;
    while (t.parent != null) t = t.parent;
    return t;
  }

  /** A null value removes the attribute. */
  public XmlAttribute setAttribute(String name, String value) {
    if (value == null) attrs.remove(name);
    else attrs.put(name, value);
    changed();
    return getAttribute(name);
  }

  /** Adds a copy of tag as first or last sub tag and returns the copy. */
  public XmlTag addSubTag(XmlTag tag, boolean first) {
    XmlTag[] s = getSubTags();
    return addAfter(tag, first || s.length == 0 ? null : s[s.length - 1]);
  }

  /** Adds a copy of tag after the sub tag anchor (first when null), indented like the first sub tag. */
  public XmlTag addAfter(XmlTag tag, XmlTag anchor) {
    XmlTag[] s = getSubTags();
    int i = s.length == 0 ? -1 : children.indexOf(s[0]);
    String ws = i > 0 && children.get(i - 1) instanceof String str && str.isBlank() ? str : null;
    XmlTag t = tag.copy(this);
    int at = anchor != null ? children.indexOf(anchor) + 1 : i < 0 ? children.size() : i;
    children.add(at, t);
    if (ws != null) children.add(anchor != null ? at : at + 1, ws);
    changed();
    return t;
  }

  public void delete() {
    XmlTag p = parent;
    if (p == null) return;
    int i = p.children.indexOf(this);
    p.children.remove(i);
    if (i > 0 && p.children.get(i - 1) instanceof String s && s.isBlank()) p.children.remove(i - 1);
    parent = null;
    p.changed();
  }

  private XmlTag copy(XmlTag parent) {
    XmlTag t = new XmlTag(name);
    t.parent = parent;
    t.attrs.putAll(attrs);
    for (Object c : children) t.children.add(c instanceof XmlTag x ? x.copy(t) : c);
    return t;
  }

  void changed() {
    XmlTag r = root();
    if (r.file != null) r.file.treeChanged(r);
  }

  /**
   * This stub rebuilds the text instead of returning it as written, as IntelliJ does. Attributes
   * always get double quotes, and a tag without children becomes a self-closing tag. Text comes
   * back with only &, < and > escaped, so other entities and character references are written as
   * the characters they stand for.
   */
  public String getText() {
    StringBuilder b = new StringBuilder("<").append(name);
    attrs.forEach((k, v) -> b.append(' ').append(k).append("=\"").append(escape(v).replace("\"", "&quot;")).append('"'));
    if (children.isEmpty()) return b.append("/>").toString();
    b.append('>');
    for (Object c : children) b.append(c instanceof XmlTag t ? t.getText() : c);
    return b.append("</").append(name).append('>').toString();
  }

  @Override public String toString() { return "XmlTag:" + name; }
}
