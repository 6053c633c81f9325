// Stand-in for the IDE host: a file on disk.
package com.intellij.openapi.vfs;

import java.io.*;
import java.nio.file.*;
import java.util.Arrays;

public class VirtualFile {
  private final File file;

  public VirtualFile(File file) { this.file = file == null ? null : file.toPath().toAbsolutePath().normalize().toFile(); }

  public String getPath() { return file.getPath().replace(File.separatorChar, '/'); }
  public String getName() { return file.getName(); }
  public boolean isDirectory() { return file.isDirectory(); }
  public boolean exists() { return file.exists(); }
  public Path toNioPath() { return file.toPath(); }
  public byte[] contentsToByteArray() throws IOException { return Files.readAllBytes(file.toPath()); }
  public void setBinaryContent(byte[] content) throws IOException { Files.write(file.toPath(), content); }
  /**
   * This stub resolves any relative path here, while IntelliJ's findChild looks up a direct child
   * by name only.
   */
  public VirtualFile findChild(String name) { return findFileByRelativePath(name); }

  public String getExtension() {
    int i = getName().lastIndexOf('.');
    return i < 0 ? null : getName().substring(i + 1);
  }

  /** Changes whenever the content changes. */
  public long getTimeStamp() { return file.lastModified() * 1_000_003 + file.length(); }

  public VirtualFile getParent() { return file.getParentFile() == null ? null : new VirtualFile(file.getParentFile()); }

  public VirtualFile[] getChildren() {
    File[] files = file.listFiles();
    return files == null ? new VirtualFile[0] : Arrays.stream(files).sorted().map(VirtualFile::new).toArray(VirtualFile[]::new);
  }

  public VirtualFile findFileByRelativePath(String relPath) {
    File f = new File(file, relPath);
    return f.exists() ? new VirtualFile(f) : null;
  }

  /**
   * Two instances are equal by path here, while IntelliJ keeps one instance per local file.
   */
  @Override public boolean equals(Object o) { return o instanceof VirtualFile v && getClass() == v.getClass() && getPath().equals(v.getPath()); }
  @Override public int hashCode() { return getPath().hashCode(); }
  @Override public String toString() { return getPath(); }
}
