// Stand-in for the IDE host: the project's build version, from its build files (Maven pom.xml, Gradle build script).
package com.intellij.jpa.jpb.model.core.es

import com.intellij.openapi.project.Project
import java.io.File
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

data class BuildVersion(val version: String, val major: Int, val minor: Int, val patch: Int) {
  override fun toString() = version
}

object ExternalSystemInfo {
  fun findBuildVersion(project: Project): BuildVersion? {
    val dir = File(project.basePath)
    val pom = File(dir, "pom.xml")
    val version = (if (pom.isFile) pomVersion(pom) else null)
      ?: listOf("build.gradle", "build.gradle.kts").map { File(dir, it) }.firstOrNull { it.isFile }?.let {
        Regex("""(?m)^\s*version\s*=\s*['"]([^'"]+)['"]""").find(it.readText())?.groupValues?.get(1)
      }
      ?: return null
    val n = Regex("""(\d+)(?:\.(\d+))?(?:\.(\d+))?""").find(version)?.groupValues
    fun part(i: Int) = n?.get(i)?.toIntOrNull() ?: 0
    return BuildVersion(version, part(1), part(2), part(3))
  }

  private fun pomVersion(pom: File): String? {
    fun Element.child(name: String) =
      generateSequence(firstChild) { it.nextSibling }.filterIsInstance<Element>().firstOrNull { it.tagName == name }
    val root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pom).documentElement
    return (root.child("version") ?: root.child("parent")?.child("version"))?.textContent?.trim()
  }
}
