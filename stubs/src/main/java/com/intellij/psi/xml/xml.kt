// Stand-in for the IDE host: an XML file whose tag tree follows its document and writes edits back to it; tag attributes.
package com.intellij.psi.xml

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile

class XmlAttribute(private val tag: XmlTag, val name: String) {
  val value: String? get() = tag.getAttributeValue(name)
}

class XmlFile(project: Project, file: VirtualFile) : PsiFile(project, file) {
  private var root: XmlTag? = null
  private var parsed = -1L
  private var prolog = ""
  private var epilog = ""

  private fun document() = FileDocumentManager.getInstance().getDocument(virtualFile)!!

  /** Parsed again whenever the document text has changed; null when it is not well-formed XML. */
  val rootTag: XmlTag?
    @Synchronized get() {
      val d = document()
      if (d.modificationStamp != parsed) {
        val text = d.text
        parsed = d.modificationStamp
        root = try { XmlTag.parse(text) } catch (e: IllegalArgumentException) { null }
        prolog = text.substring(0, Regex("<[^?!]").find(text)?.range?.first ?: 0)
        epilog = text.substring(text.lastIndexOf('>') + 1)
        root?.file = this
      }
      return root
    }

  @Synchronized
  fun treeChanged(r: XmlTag) {
    if (r !== root) return
    val d = document()
    d.setText(prolog + r.text + epilog)
    parsed = d.modificationStamp
  }
}
