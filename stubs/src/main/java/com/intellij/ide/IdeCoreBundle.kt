// Stand-in for the IDE host: platform messages.
package com.intellij.ide

import java.text.MessageFormat

object IdeCoreBundle {
  fun message(key: String, vararg params: Any?) = if (key == "file.chooser.files.label") MessageFormat.format("{0} files", *params) else key
}
