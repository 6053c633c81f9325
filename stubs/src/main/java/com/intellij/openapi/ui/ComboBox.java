// Stand-in for the IDE host: a combo box.
package com.intellij.openapi.ui;

import javax.swing.*;

public class ComboBox<T> extends JComboBox<T> {
  public ComboBox() {}
  public ComboBox(T[] items) { super(items); }
  public ComboBox(ComboBoxModel<T> model) { super(model); }
}
