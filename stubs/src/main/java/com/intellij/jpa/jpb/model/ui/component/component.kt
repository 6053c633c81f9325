// Stand-in for the IDE host: fields of the JPA model's dialogs (a project file path, a data source, texts with completion items).
package com.intellij.jpa.jpb.model.ui.component

import com.intellij.jpa.jpb.model.core.model.AbstractRdbmsStore
import com.intellij.jpa.jpb.model.core.model.DataStore
import com.intellij.jpa.jpb.model.core.model.RdbmsStore
import com.intellij.jpa.jpb.model.core.util.JpbVfsUtil
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.awt.BorderLayout
import java.io.File
import javax.swing.JPanel
import javax.swing.JTextField
import org.jetbrains.jps.model.java.JavaModuleSourceRootTypes

/** The text field and browse button are Java members of the base, so callers may use getText() and text alike. */
abstract class AbstractProjectBrowseFileField(protected val myProject: Project, val module: Module?, descriptor: FileChooserDescriptor) :
  TextFieldWithBrowseButton() {
  fun createFileTextField(): JTextField = textField

  companion object {
    fun getAbsolutePath(project: Project, path: String) =
      File(path).let { if (it.isAbsolute) it else File(project.basePath, path) }.toPath().normalize().toString()
  }
}

object ProjectBrowseDirectoryField {
  /** The module's (else the project's) source and resource roots, then the project folder. */
  fun guessRoots(project: Project, module: Module?): Array<VirtualFile> {
    val types = JavaModuleSourceRootTypes.SOURCES + JavaModuleSourceRootTypes.RESOURCES
    val roots = if (module != null) ModuleRootManager.getInstance(module).getSourceRoots(types) else JpbVfsUtil.getProjectSourceRoots(project, types)
    return (roots + listOfNotNull(LocalFileSystem.getInstance().findFileByPath(project.basePath))).distinct().toTypedArray()
  }
}

class DataSourceField(val project: Project) : JPanel(BorderLayout()) {
  val field = ComboBox<DataStore>()

  init {
    add(field)
  }

  fun initItems(selected: DataStore?) {
    field.removeAllItems()
    RdbmsStore.getAll(project).forEach { field.addItem(it) }
    if (selected != null) field.selectedItem = selected
  }

  fun selectByDataSourceId(id: String?) {
    if (id == null) return
    (0 until field.itemCount).map { field.getItemAt(it) }.firstOrNull { (it as? AbstractRdbmsStore)?.id == id }?.let { field.selectedItem = it }
  }
}

class TextFieldWithAutoCompletionWithPopupButton(project: Project) : JPanel(BorderLayout()) {
  private val textField = JTextField()
  private var items = listOf<String>()

  var text: String
    get() = textField.text
    set(value) {
      textField.text = value
    }

  init {
    add(textField)
  }

  fun setAutoCompletionItems(items: List<String>) {
    this.items = items.toList()
  }

  fun getAutoCompletionItems() = items
}
