package com.intellij.liquibase.common.gui

import com.intellij.openapi.vfs.VirtualFile

/**
 * Which entities a diff covers: all of them, or those in the chosen files.
 */
enum class DiffScope {
  AllPlaces,
  SelectedEntities;

  var customScopeFiles: List<VirtualFile> = emptyList()
}
