// Stand-in for the IDE host: DOM views of XML tags, as dynamic proxies of the plug-in's DOM interfaces.
package com.intellij.util.xml

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.extensions.PluginXml
import com.intellij.openapi.project.Project
import com.intellij.psi.xml.XmlTag
import java.beans.Introspector
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy

interface DomElement {
  val xmlTag: XmlTag
}

interface GenericAttributeValue<T> : DomElement {
  var value: T?
}

// Roots: <dom.rootInterface rootTagName="databaseChangeLog" domInterface="..."/> in plugin.xml (namespace com.intellij).
class DomManager {
  fun getDomElement(tag: XmlTag?) =
    ROOTS.extensionElements.firstOrNull { tag?.localName == it["rootTagName"] }?.let { proxy(PluginXml.loadClass(it["domInterface"]), tag!!) as DomElement }

  companion object {
    private val ROOTS = ExtensionPointName.create<Any>("com.intellij.dom.rootInterface")

    fun getDomManager(project: Project): DomManager = project.getService(DomManager::class.java)

    // getFoo(): GenericAttributeValue is attribute "foo", List<X> getFoos() the sub tags "foo";
    // X addFoo(int) adds a sub tag "foo" after the last one (as first sub tag when there is none).
    private fun proxy(type: Class<*>, tag: XmlTag): Any = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, args ->
      val prop = Introspector.decapitalize(m.name.drop(3))
      val r = m.returnType
      when {
        m.name == "getXmlTag" -> tag
        m.name == "equals" -> args[0].let { it is DomElement && Proxy.isProxyClass(it.javaClass) && tag === it.xmlTag }
        m.name == "hashCode" -> tag.hashCode()
        m.name == "toString" -> type.simpleName + ":" + tag.name
        m.name.startsWith("add") -> proxy(r, tag.addAfter(XmlTag(prop), tag.findSubTags(prop).lastOrNull()))
        r == GenericAttributeValue::class.java -> object : GenericAttributeValue<String> {
          override val xmlTag = tag
          override var value: String?
            get() = tag.getAttributeValue(prop)
            set(v) { tag.setAttribute(prop, v) }
        }
        else -> tag.findSubTags(prop.replace(Regex("ies$"), "y").removeSuffix("s"))
          .map { proxy((m.genericReturnType as ParameterizedType).actualTypeArguments[0] as Class<*>, it) }
      }
    }
  }
}
