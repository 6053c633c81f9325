// Stand-in for the IDE host: the plug-in's META-INF/plugin.xml (extensions, services, actions), read from the classpath.
package com.intellij.openapi.extensions

import com.intellij.openapi.project.Project
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element
import org.w3c.dom.NodeList

object PluginXml {
  /** Attribute maps of the extension tags by qualified extension point name. */
  val extensions = HashMap<String, MutableList<Map<String, String>>>()
  /** Attribute maps of the action tags by id. */
  val actions = LinkedHashMap<String, Map<String, String>>()

  init {
    for (url in classLoader().getResources("META-INF/plugin.xml")) {
      val root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url.toString()).documentElement
      for (ext in root.getElementsByTagName("extensions").elements()) {
        val ns = ext.getAttribute("defaultExtensionNs")
        for (e in ext.childNodes.elements()) extensions.getOrPut(if (ns.isEmpty()) e.tagName else "$ns.${e.tagName}") { ArrayList() } += e.attrs()
      }
      for (a in root.getElementsByTagName("action").elements()) actions[a.getAttribute("id")] = a.attrs()
    }
  }

  private fun NodeList.elements() = (0 until length).map { item(it) }.filterIsInstance<Element>()
  private fun Element.attrs() = (0 until attributes.length).associate { attributes.item(it).run { nodeName to nodeValue } }

  fun classLoader(): ClassLoader = Thread.currentThread().contextClassLoader ?: PluginXml::class.java.classLoader

  fun loadClass(name: String?): Class<*> = Class.forName(name, true, classLoader())

  /** A Kotlin object's INSTANCE, else a new instance from the (Project) or no-arg constructor. */
  fun instantiate(c: Class<*>, p: Project?): Any {
    c.fields.firstOrNull { it.name == "INSTANCE" && it.type == c }?.let { return it.get(null) }
    val k = c.declaredConstructors.firstOrNull { p != null && it.parameterTypes.contentEquals(arrayOf(Project::class.java)) } ?: c.getDeclaredConstructor()
    k.isAccessible = true
    return try {
      if (k.parameterCount == 0) k.newInstance() else k.newInstance(p)
    } catch (e: InvocationTargetException) {
      throw e.cause!!
    }
  }

  /** The implementation registered as project service of c, else c itself when concrete. */
  fun createService(c: Class<*>, p: Project): Any? {
    val s = extensions["com.intellij.projectService"]?.firstOrNull { c.name == (it["serviceInterface"] ?: it["serviceImplementation"]) }
    return if (s != null) instantiate(loadClass(s["serviceImplementation"]), p)
    else if (c.isInterface || Modifier.isAbstract(c.modifiers)) null else instantiate(c, p)
  }
}

class ExtensionPointName<T> private constructor(private val name: String) {
  val extensionElements get() = PluginXml.extensions[name].orEmpty()

  /** The extensions, created once. */
  @Suppress("UNCHECKED_CAST")
  val extensionList get() = synchronized(cache) {
    cache.getOrPut(name) { extensionElements.map { PluginXml.instantiate(PluginXml.loadClass(it["implementation"]), null) } } as List<T>
  }

  /** Extensions of a project-level point, created with the project. */
  @Suppress("UNCHECKED_CAST")
  fun getExtensionList(project: Project) = extensionElements.map { PluginXml.instantiate(PluginXml.loadClass(it["implementation"]), project) as T }

  companion object {
    private val cache = HashMap<String, List<Any>>()
    fun <T> create(qualifiedName: String) = ExtensionPointName<T>(qualifiedName)
  }
}
