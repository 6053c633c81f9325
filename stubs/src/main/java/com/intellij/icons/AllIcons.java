// Stand-in for the IDE host: the platform icons (blank).
package com.intellij.icons;

import java.awt.image.BufferedImage;
import javax.swing.*;

public class AllIcons {
  private static Icon blank() { return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)); }

  public static class Actions {
    public static final Icon Edit = blank();
  }

  public static class Providers {
    public static final Icon Liquibase = blank();
  }
}
