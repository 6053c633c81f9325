// Stand-in for the IDE host: scratch files live in the folder "scratches" of the temp folder.
package com.intellij.ide.scratch

import java.io.File

class ScratchRootType private constructor() {
  companion object {
    private val instance = ScratchRootType()
    @JvmStatic fun getInstance() = instance
  }
}

class ScratchFileService private constructor() {
  fun getRootPath(type: ScratchRootType): String =
    File(System.getProperty("java.io.tmpdir"), "scratches").apply { mkdirs() }.absolutePath.replace(File.separatorChar, '/')

  companion object {
    private val instance = ScratchFileService()
    @JvmStatic fun getInstance() = instance
  }
}
