// Stand-in for the IDE host: builds XML tags from text.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.xml.XmlTag;

public class XmlElementFactory {
  private static final XmlElementFactory instance = new XmlElementFactory();

  public static XmlElementFactory getInstance(Project project) { return instance; }

  public XmlTag createTagFromText(CharSequence text) { return XmlTag.parse(text.toString()); }
}
