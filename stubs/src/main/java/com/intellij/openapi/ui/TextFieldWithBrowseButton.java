// Stand-in for the IDE host: a text field with a browse button.
package com.intellij.openapi.ui;

import java.awt.event.ActionListener;
import javax.swing.JTextField;

public class TextFieldWithBrowseButton extends ComponentWithBrowseButton<JTextField> {
  public TextFieldWithBrowseButton() { this(new JTextField(), null); }
  public TextFieldWithBrowseButton(JTextField field, ActionListener browseListener) { super(field, browseListener); }

  public JTextField getTextField() { return getChildComponent(); }
  public String getText() { return getTextField().getText(); }
  public void setText(String text) { getTextField().setText(text); }
}
