// Stand-in for the IDE host: file helpers.
package com.intellij.openapi.vfs;

import java.io.*;

public class VfsUtil {
  public static File virtualToIoFile(VirtualFile f) { return new File(f.getPath()); }

  /** Path of file below ancestor with '/' separators, or null when it is not below it. */
  public static String getRelativePath(VirtualFile file, VirtualFile ancestor) {
    String p = file.getPath(), a = ancestor.getPath().replaceAll("/$", "") + "/";
    return p.equals(ancestor.getPath()) ? "" : p.startsWith(a) ? p.substring(a.length()) : null;
  }

  public static VirtualFile createDirectoryIfMissing(String path) throws IOException {
    File f = new File(path);
    if (!f.isDirectory() && !f.mkdirs()) throw new IOException("Cannot create " + path);
    return new VirtualFile(f);
  }
}
