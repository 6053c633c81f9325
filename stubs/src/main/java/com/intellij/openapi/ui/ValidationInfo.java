// Stand-in for the IDE host: a validation error of a dialog field.
package com.intellij.openapi.ui;

import javax.swing.JComponent;

public class ValidationInfo {
  public final String message;
  public final JComponent component;

  public ValidationInfo(String message, JComponent component) { this.message = message; this.component = component; }
  public ValidationInfo(String message) { this(message, null); }
}
