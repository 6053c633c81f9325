// Stand-in for the IDE host: the platform icons (blank).
package com.intellij.icons

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

private fun blank(): Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))

object AllIcons {
  object Actions {
    val Edit = blank()
  }

  object Providers {
    val Liquibase = blank()
  }
}
