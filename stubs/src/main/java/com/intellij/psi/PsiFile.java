// Stand-in for the IDE host: a project file; its text is that of its document.
package com.intellij.psi;

import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class PsiFile {
  private final Project project;
  private final VirtualFile file;

  public PsiFile(Project project, VirtualFile file) { this.project = project; this.file = file; }

  public Project getProject() { return project; }
  public VirtualFile getVirtualFile() { return file; }
  public String getName() { return file.getName(); }
  public String getText() { return FileDocumentManager.getInstance().getDocument(file).getText(); }

  public PsiDirectory getContainingDirectory() {
    VirtualFile p = file.getParent();
    return p == null ? null : PsiManager.getInstance(project).findDirectory(p);
  }

  @Override public String toString() { return getClass().getSimpleName() + ":" + getName(); }
}
