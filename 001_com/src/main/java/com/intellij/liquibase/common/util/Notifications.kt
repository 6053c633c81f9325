package com.intellij.liquibase.common.util

import com.intellij.openapi.project.Project

fun showDiffGenerationGroupNotification(project: Project, message: String): Unit = TODO("[merge]")
