// Stand-in for the IDE host: project folder lookup.
package com.intellij.openapi.project;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

public class ProjectUtil {
  public static VirtualFile guessProjectDir(Project p) {
    return p.getBasePath() == null ? null : LocalFileSystem.getInstance().findFileByPath(p.getBasePath());
  }
}
