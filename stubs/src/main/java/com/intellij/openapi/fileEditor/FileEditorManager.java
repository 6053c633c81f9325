// Stand-in for the IDE host: records the files opened in editors of a project.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import java.util.*;

public class FileEditorManager {
  private final Set<VirtualFile> open = new LinkedHashSet<>();
  private VirtualFile selected;

  public static FileEditorManager getInstance(Project project) { return project.getService(FileEditorManager.class); }

  public synchronized void openFile(VirtualFile file, boolean focus) {
    open.add(file);
    if (focus || selected == null) selected = file;
  }

  public synchronized VirtualFile[] getOpenFiles() { return open.toArray(new VirtualFile[0]); }
  public synchronized VirtualFile[] getSelectedFiles() { return selected == null ? new VirtualFile[0] : new VirtualFile[]{selected}; }
}
