// Stand-in for the IDE host: message boxes; headless or in unit test mode they are only recorded and printed.
package com.intellij.openapi.ui;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import java.awt.GraphicsEnvironment;
import javax.swing.JOptionPane;

public class Messages {
  public static volatile String lastMessage;

  public static void showInfoMessage(Project project, String message, String title) { show(message, title, JOptionPane.INFORMATION_MESSAGE); }
  public static void showErrorDialog(Project project, String message, String title) { show(message, title, JOptionPane.ERROR_MESSAGE); }

  private static void show(String message, String title, int type) {
    lastMessage = message;
    if (GraphicsEnvironment.isHeadless() || ApplicationManager.getApplication().isUnitTestMode()) System.err.println(title + ": " + message);
    else JOptionPane.showMessageDialog(null, message, title, type);
  }
}
