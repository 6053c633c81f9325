// Stand-in for the IDE host: file helpers.
package com.intellij.openapi.vfs

import java.io.File

object VfsUtil {
  fun virtualToIoFile(f: VirtualFile) = File(f.path)

  /** Path of file below ancestor with '/' separators, or null when it is not below it. */
  fun getRelativePath(file: VirtualFile, ancestor: VirtualFile): String? {
    val a = ancestor.path.removeSuffix("/") + "/"
    return if (file.path == ancestor.path) "" else if (file.path.startsWith(a)) file.path.substring(a.length) else null
  }
}
