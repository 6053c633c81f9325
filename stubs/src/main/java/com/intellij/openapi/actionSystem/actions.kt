// Stand-in for the IDE host: menu actions, their data keys and the actions of plugin.xml.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.extensions.PluginXml
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile

abstract class AnAction(var templateText: String? = null) {
  open fun update(e: AnActionEvent) {}
  abstract fun actionPerformed(e: AnActionEvent)
}

class Presentation(var isEnabledAndVisible: Boolean = true)

class DataKey<T> private constructor(val name: String) {
  companion object {
    @JvmStatic fun <T> create(name: String) = DataKey<T>(name)
  }
}

object CommonDataKeys {
  @JvmField val PROJECT = DataKey.create<Project>("project")
  @JvmField val PSI_FILE = DataKey.create<PsiFile>("psi.File")
  @JvmField val VIRTUAL_FILE = DataKey.create<VirtualFile>("virtualFile")
}

object LangDataKeys {
  @JvmField val MODULE = DataKey.create<Module>("module")
}

/** [data] maps DataKey names to values. */
class AnActionEvent(val project: Project?, private val data: Map<String, Any?> = emptyMap()) {
  val presentation = Presentation()
  @Suppress("UNCHECKED_CAST")
  fun <T> getData(key: DataKey<T>): T? = if (key === CommonDataKeys.PROJECT) project as T? else data[key.name] as T?
}

class ActionManager private constructor() {
  private val actions = HashMap<String, AnAction>()

  @Synchronized fun getAction(id: String): AnAction? = actions[id] ?: PluginXml.get().actions()[id]?.let { decl ->
    (PluginXml.instantiate(PluginXml.loadClass(decl["class"]), null) as AnAction).also {
      if (it.templateText == null) it.templateText = decl["text"]
      actions[id] = it
    }
  }

  companion object {
    private val instance = ActionManager()
    @JvmStatic fun getInstance() = instance
  }
}
