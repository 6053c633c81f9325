// Stand-in for the IDE host: balloon notifications; notify records them for the project.
package com.intellij.notification

import com.intellij.openapi.project.Project
import java.util.Collections

enum class NotificationType { INFORMATION }

class Notification(val groupId: String, val content: String, val type: NotificationType) {
  fun notify(project: Project) = Notifications.getShown(project).add(this)
}

class Notifications {
  private val shown = Collections.synchronizedList(ArrayList<Notification>())

  companion object {
    fun getShown(project: Project) = project.getService(Notifications::class.java).shown
  }
}
