// Stand-in for the IDE host: the local file system.
package com.intellij.openapi.vfs;

import java.io.File;

public class LocalFileSystem {
  private static final LocalFileSystem instance = new LocalFileSystem();

  public static LocalFileSystem getInstance() { return instance; }

  public VirtualFile findFileByIoFile(File f) { return f.exists() ? new VirtualFile(f) : null; }
  public VirtualFile findFileByPath(String path) { return findFileByIoFile(new File(path)); }
  public VirtualFile refreshAndFindFileByPath(String path) { return findFileByPath(path); }
  public VirtualFile refreshAndFindFileByIoFile(File f) { return findFileByIoFile(f); }
}
