// Stand-in for the IDE host: a file held in memory.
package com.intellij.testFramework;

import com.intellij.openapi.vfs.VirtualFile;
import java.nio.charset.StandardCharsets;

public class LightVirtualFile extends VirtualFile {
  private final String name;
  private CharSequence content;
  private long stamp;

  public LightVirtualFile() { this("", ""); }

  public LightVirtualFile(String name, CharSequence content) {
    super(null);
    this.name = name;
    this.content = content;
  }

  public CharSequence getContent() { return content; }

  public void setContent(Object requestor, CharSequence content, boolean fireEvent) {
    this.content = content;
    stamp++;
  }

  @Override public String getPath() { return "/" + name; }
  @Override public String getName() { return name; }
  @Override public boolean isDirectory() { return false; }
  @Override public boolean exists() { return true; }
  @Override public long getTimeStamp() { return stamp; }
  @Override public VirtualFile getParent() { return null; }
  @Override public VirtualFile[] getChildren() { return new VirtualFile[0]; }
  @Override public VirtualFile findFileByRelativePath(String p) { return null; }
  @Override public byte[] contentsToByteArray() { return content.toString().getBytes(StandardCharsets.UTF_8); }
  @Override public void setBinaryContent(byte[] c) { setContent(null, new String(c, StandardCharsets.UTF_8), true); }
  @Override public boolean equals(Object o) { return this == o; }
  @Override public int hashCode() { return System.identityHashCode(this); }
}
