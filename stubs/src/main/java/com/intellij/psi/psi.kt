// Stand-in for the IDE host: project files and folders (an XmlFile per .xml file), classes, pointers, and tags made from text.
package com.intellij.psi

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag

open class PsiFile(val project: Project, val virtualFile: VirtualFile) {
  val name: String get() = virtualFile.name
  val text: String get() = FileDocumentManager.getInstance().getDocument(virtualFile)!!.text
}

class PsiDirectory(val virtualFile: VirtualFile)

class PsiClass(val qualifiedName: String, val containingFile: PsiFile) {
  val name get() = qualifiedName.substringAfterLast('.')
  val project get() = containingFile.project
}

class PsiManager(private val project: Project) {
  private val files = HashMap<VirtualFile, PsiFile>()

  @Synchronized
  fun findFile(f: VirtualFile?) = f?.takeIf { it.exists() && !it.isDirectory }?.let {
    files.getOrPut(it) { if ("xml".equals(it.extension, true)) XmlFile(project, it) else PsiFile(project, it) }
  }

  fun findDirectory(f: VirtualFile?) = f?.takeIf { it.isDirectory }?.let { PsiDirectory(it) }

  companion object {
    fun getInstance(project: Project): PsiManager = project.getService(PsiManager::class.java)
  }
}

/**
 * This pointer always holds the element, unlike IntelliJ's, which finds it again after changes and
 * gives null once it is gone.
 */
class SmartPsiElementPointer<T>(val element: T)

object SmartPointerManager {
  fun <T> createPointer(element: T) = SmartPsiElementPointer(element)
}

object XmlElementFactory {
  fun getInstance(project: Project) = this
  fun createTagFromText(text: CharSequence) = XmlTag.parse(text.toString())
}
