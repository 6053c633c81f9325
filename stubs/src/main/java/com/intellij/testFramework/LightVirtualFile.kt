// Stand-in for the IDE host: a file held in memory.
package com.intellij.testFramework

import com.intellij.openapi.vfs.VirtualFile

class LightVirtualFile(private val fileName: String = "", var content: CharSequence = "") : VirtualFile(null) {
  fun setContent(requestor: Any?, content: CharSequence, fireEvent: Boolean) {
    this.content = content
  }

  override fun getName() = fileName
  override fun getPath() = "/$fileName"
  override fun exists() = true
  override fun isDirectory() = false
  override fun contentsToByteArray() = content.toString().toByteArray()
  override fun equals(other: Any?) = this === other
  override fun hashCode() = System.identityHashCode(this)
}
