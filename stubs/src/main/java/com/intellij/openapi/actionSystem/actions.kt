// Stand-in for the IDE host: menu actions, their data keys and the actions of plugin.xml.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.extensions.PluginXml
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

abstract class AnAction {
  abstract fun actionPerformed(e: AnActionEvent)
}

class DataKey<T>(val name: String)

object CommonDataKeys {
  val PSI_FILE = DataKey<PsiFile>("psi.File")
}

object LangDataKeys {
  val MODULE = DataKey<Module>("module")
}

/** [data] maps DataKey names to values. */
class AnActionEvent(val project: Project?, private val data: Map<String, Any?> = emptyMap()) {
  @Suppress("UNCHECKED_CAST")
  fun <T> getData(key: DataKey<T>) = data[key.name] as T?
}

object ActionManager {
  private val actions = HashMap<String, AnAction>()

  fun getInstance() = this

  @Synchronized
  fun getAction(id: String) = actions[id] ?: PluginXml.actions[id]?.let { decl ->
    (PluginXml.instantiate(PluginXml.loadClass(decl["class"]), null) as AnAction).also { actions[id] = it }
  }
}
