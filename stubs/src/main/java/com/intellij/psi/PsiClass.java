// Stand-in for the IDE host: a class declared in a source file.
package com.intellij.psi;

import com.intellij.openapi.project.Project;

public class PsiClass {
  private final String qualifiedName;
  private final PsiFile file;

  public PsiClass(String qualifiedName, PsiFile containingFile) { this.qualifiedName = qualifiedName; this.file = containingFile; }

  public String getQualifiedName() { return qualifiedName; }
  public String getName() { return qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1); }
  public PsiFile getContainingFile() { return file; }
  public Project getProject() { return file.getProject(); }
  @Override public String toString() { return "PsiClass:" + qualifiedName; }
}
