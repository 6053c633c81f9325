// Stand-in for the IDE host: one PsiFile per file of a project (an XmlFile for .xml).
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.xml.XmlFile;
import java.util.*;

public class PsiManager {
  private final Project project;
  private final Map<VirtualFile, PsiFile> files = new HashMap<>();

  public PsiManager(Project project) { this.project = project; }

  public static PsiManager getInstance(Project project) { return project.getService(PsiManager.class); }

  public Project getProject() { return project; }

  public synchronized PsiFile findFile(VirtualFile f) {
    if (f == null || !f.exists() || f.isDirectory()) return null;
    return files.computeIfAbsent(f, v -> "xml".equalsIgnoreCase(v.getExtension()) ? new XmlFile(project, v) : new PsiFile(project, v));
  }

  public PsiDirectory findDirectory(VirtualFile f) { return f != null && f.isDirectory() ? new PsiDirectory(project, f) : null; }
}
