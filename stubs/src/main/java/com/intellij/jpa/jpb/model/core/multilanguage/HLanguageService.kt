// Stand-in for the IDE host: services implemented per language, registered in plugin.xml as
// <jpb.languageService language="xml" serviceInterface="..." implementationClass="..."/> (extensions of com.intellij).
package com.intellij.jpa.jpb.model.core.multilanguage

import com.intellij.lang.Language
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.extensions.PluginXml
import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

private val EP = ExtensionPointName.create<Any>("com.intellij.jpb.languageService")

interface HLanguageService {
  open class Provider<T>(private val serviceClass: Class<T>) {
    fun getInstance(project: Project, language: Language): T? {
      val impl = EP.extensionElements.firstOrNull {
        it["serviceInterface"] == serviceClass.name && it["language"].equals(language.getID(), true)
      }?.get("implementationClass") ?: return null
      return serviceClass.cast(project.getService(Instances::class.java).getOrPut(impl) { PluginXml.instantiate(PluginXml.loadClass(impl), project) })
    }
  }

  class Instances : ConcurrentHashMap<String, Any>()
}
