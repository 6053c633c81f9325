// Stand-in for the IDE host: a DOM view of one attribute.
package com.intellij.util.xml;

public interface GenericAttributeValue<T> extends DomElement {
  T getValue();
  void setValue(T value);
  String getStringValue();
}
