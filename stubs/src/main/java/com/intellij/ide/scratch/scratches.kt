// Stand-in for the IDE host: scratch files live in the folder "scratches" of the temp folder.
package com.intellij.ide.scratch

import java.io.File

object ScratchRootType {
  fun getInstance() = this
}

object ScratchFileService {
  fun getInstance() = this

  fun getRootPath(type: ScratchRootType): String =
    File(System.getProperty("java.io.tmpdir"), "scratches").apply { mkdirs() }.absolutePath.replace(File.separatorChar, '/')
}
