// Stand-in for the IDE host: the local file system.
package com.intellij.openapi.vfs;

import java.io.File;

public class LocalFileSystem {
  private static final LocalFileSystem instance = new LocalFileSystem();

  public static LocalFileSystem getInstance() { return instance; }

  public VirtualFile findFileByPath(String path) {
    File f = new File(path);
    return f.exists() ? new VirtualFile(f) : null;
  }
}
