// Stand-in for the IDE host: what a file chooser may select.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.vfs.VirtualFile;
import java.util.List;

public class FileChooserDescriptor {
  private final boolean files, folders;
  private List<VirtualFile> roots = List.of();
  private List<String> extensions;
  private String description;
  private boolean forcedIdeaChooser;

  public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders) { files = chooseFiles; folders = chooseFolders; }

  public FileChooserDescriptor withExtensionFilter(String description, String... exts) {
    this.description = description;
    extensions = List.of(exts);
    return this;
  }

  public FileChooserDescriptor withRoots(VirtualFile... r) { roots = List.of(r); return this; }
  public FileChooserDescriptor withShowHiddenFiles(boolean b) { return this; }
  public FileChooserDescriptor withTreeRootVisible(boolean b) { return this; }
  public List<VirtualFile> getRoots() { return roots; }
  public String getDescription() { return description; }
  public boolean isForcedToUseIdeaFileChooser() { return forcedIdeaChooser; }
  public void setForcedToUseIdeaFileChooser(boolean b) { forcedIdeaChooser = b; }

  public boolean isFileSelectable(VirtualFile f) {
    return f.isDirectory() ? folders : files && (extensions == null || extensions.contains(String.valueOf(f.getExtension()).toLowerCase()));
  }
}
