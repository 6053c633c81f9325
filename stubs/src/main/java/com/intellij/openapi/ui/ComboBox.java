// Stand-in for the IDE host: a combo box.
package com.intellij.openapi.ui;

import javax.swing.JComboBox;

public class ComboBox<T> extends JComboBox<T> {}
