// Stand-in for the IDE host: balloon notifications; notify records them for the project.
package com.intellij.notification

import com.intellij.openapi.project.Project
import java.util.Collections

enum class NotificationType { INFORMATION, WARNING, ERROR }

class Notification(val groupId: String, val title: String, val content: String, val type: NotificationType) {
  constructor(groupId: String, content: String, type: NotificationType) : this(groupId, "", content, type)

  fun notify(project: Project) = Notifications.getShown(project).add(this)
}

class Notifications {
  private val shown: MutableList<Notification> = Collections.synchronizedList(ArrayList())

  companion object {
    @JvmStatic fun getShown(project: Project) = project.getService(Notifications::class.java).shown
  }
}
