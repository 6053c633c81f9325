// Stand-in for the IDE host: an XML file whose tag tree follows its document and writes edits back to it.
package com.intellij.psi.xml;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

public class XmlFile extends PsiFile {
  private XmlTag root;
  private long parsed = -1;
  private String prolog = "", epilog = "";

  public XmlFile(Project project, VirtualFile file) { super(project, file); }

  private Document document() { return FileDocumentManager.getInstance().getDocument(getVirtualFile()); }

  /** Parsed again whenever the document text has changed; null when it is not well-formed XML. */
  public synchronized XmlTag getRootTag() {
    Document d = document();
    if (d.getModificationStamp() != parsed) {
      String text = d.getText();
      parsed = d.getModificationStamp();
      try {
        root = XmlTag.parse(text);
      } catch (IllegalArgumentException e) {
        return root = null;
      }
      int i = -1;
      do i = text.indexOf('<', i + 1); while (text.charAt(i + 1) == '?' || text.charAt(i + 1) == '!');
      prolog = text.substring(0, i);
      epilog = text.substring(text.lastIndexOf('>') + 1);
      root.file = this;
    }
    return root;
  }

  synchronized void treeChanged(XmlTag r) {
    if (r != root) return;
    Document d = document();
    d.setText(prolog + root.getText() + epilog);
    parsed = d.getModificationStamp();
  }
}
