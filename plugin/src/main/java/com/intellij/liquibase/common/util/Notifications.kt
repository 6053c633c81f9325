/*
 * Shows an information notification with the given text in the project, under the Liquibase Diff
 * Generation group.
 */
package com.intellij.liquibase.common.util

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project

fun showDiffGenerationGroupNotification(project: Project, message: String) {
  Notification("Liquibase Diff Generation", message, NotificationType.INFORMATION).notify(project)
}
