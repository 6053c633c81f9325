// Stand-in for the IDE host: a DOM view of an XML tag.
package com.intellij.util.xml;

import com.intellij.psi.xml.XmlTag;

public interface DomElement {
  XmlTag getXmlTag();
}
