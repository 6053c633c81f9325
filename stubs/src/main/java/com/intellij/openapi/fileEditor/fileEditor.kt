// Stand-in for the IDE host: one document per file, loaded from and saved to it; the files opened in editors.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.IdentityHashMap

object FileDocumentManager {
  private val docs = HashMap<VirtualFile, Document>()
  private val files = IdentityHashMap<Document, VirtualFile>()
  private val synced = IdentityHashMap<Document, LongArray>() // {file stamp, document stamp} when last in sync

  fun getInstance() = this

  /** The file's document; reloaded when the file changed and the document has no unsaved edits. */
  @Synchronized
  fun getDocument(f: VirtualFile?): Document? {
    if (f == null || f.isDirectory || !f.exists()) return null
    var d = docs[f]
    if (d != null && (isUnsaved(d) || synced[d]!![0] == f.timeStamp)) return d
    val text = String(f.contentsToByteArray()).replace("\r\n", "\n")
    if (d != null) d.setText(text) else d = Document(text).also { files[it] = f }
    docs[f] = d
    synced[d] = longArrayOf(f.timeStamp, d.modificationStamp)
    return d
  }

  private fun isUnsaved(d: Document) = synced[d]?.let { it[1] != d.modificationStamp } == true

  @Synchronized
  fun saveDocument(d: Document) {
    val f = files[d] ?: return
    f.setBinaryContent(d.text.toByteArray())
    synced[d] = longArrayOf(f.timeStamp, d.modificationStamp)
  }

  @Synchronized
  fun saveAllDocuments() = docs.values.filter(::isUnsaved).forEach(::saveDocument)
}

class FileEditorManager {
  val openFiles = LinkedHashSet<VirtualFile>()

  @Synchronized
  fun openFile(file: VirtualFile, focus: Boolean) = openFiles.add(file)

  companion object {
    fun getInstance(project: Project): FileEditorManager = project.getService(FileEditorManager::class.java)
  }
}
