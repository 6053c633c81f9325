// Stand-in for the IDE host: a component with a browse button at its right.
package com.intellij.openapi.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import javax.swing.*;

/**
 * Places the child in the center and a "..." button to its east; setEnabled applies to both.
 */
public class ComponentWithBrowseButton<C extends JComponent> extends JPanel {
  private final C child;
  private final JButton button = new JButton("...");

  public ComponentWithBrowseButton(C component, ActionListener browseListener) {
    super(new BorderLayout());
    child = component;
    add(child, BorderLayout.CENTER);
    add(button, BorderLayout.EAST);
    if (browseListener != null) button.addActionListener(browseListener);
  }

  public C getChildComponent() { return child; }
  public void addActionListener(ActionListener l) { button.addActionListener(l); }
  public void setButtonVisible(boolean b) { button.setVisible(b); }

  public void setButtonIcon(Icon icon) {
    button.setIcon(icon);
    button.setText(null);
  }

  @Override public void setEnabled(boolean b) {
    super.setEnabled(b);
    child.setEnabled(b);
    button.setEnabled(b);
  }
}
