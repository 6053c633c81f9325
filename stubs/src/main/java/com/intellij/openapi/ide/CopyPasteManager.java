// Stand-in for the IDE host: the clipboard; the last contents are also kept in memory.
package com.intellij.openapi.ide;

import java.awt.*;
import java.awt.datatransfer.Transferable;

public class CopyPasteManager {
  private static final CopyPasteManager instance = new CopyPasteManager();
  private volatile Transferable contents;

  public static CopyPasteManager getInstance() { return instance; }
  public Transferable getContents() { return contents; }

  public void setContents(Transferable t) {
    contents = t;
    try {
      if (!GraphicsEnvironment.isHeadless()) Toolkit.getDefaultToolkit().getSystemClipboard().setContents(t, null);
    } catch (IllegalStateException ignored) { // clipboard busy
    }
  }
}
