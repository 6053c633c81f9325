// Stand-in for the IDE host: what a file chooser may select (the stand-in shows no chooser).
package com.intellij.openapi.fileChooser

import com.intellij.openapi.vfs.VirtualFile

class FileChooserDescriptor(val chooseFiles: Boolean, val chooseFolders: Boolean) {
  var extensions = listOf<String>()
  var roots = listOf<VirtualFile>()
  var isForcedToUseIdeaFileChooser = false

  fun withExtensionFilter(description: String, vararg exts: String) = apply { extensions = exts.toList() }
  fun withRoots(vararg r: VirtualFile) = apply { roots = r.toList() }
  fun withShowHiddenFiles(b: Boolean) = this
  fun withTreeRootVisible(b: Boolean) = this
}

object FileChooserDescriptorFactory {
  fun createSingleFileNoJarsDescriptor() = FileChooserDescriptor(true, false)
}
