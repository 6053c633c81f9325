// Stand-in for the IDE host: platform messages.
package com.intellij.ide;

import java.text.MessageFormat;

public class IdeCoreBundle {
  public static String message(String key, Object... params) {
    return key.equals("file.chooser.files.label") ? MessageFormat.format("{0} files", params) : key;
  }
}
