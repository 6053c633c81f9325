// Stand-in for the IDE host: helpers of the JPA model (Liquibase detection, PSI, XML formatting, UI).
package com.intellij.jpa.jpb.model.util

import com.intellij.jpa.jpb.model.core.util.JpbVfsUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import java.io.StringReader
import java.io.StringWriter
import javax.swing.JComponent
import javax.xml.parsers.SAXParserFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.sax.SAXSource
import javax.xml.transform.stream.StreamResult
import org.jetbrains.jps.model.java.JavaModuleSourceRootTypes
import org.xml.sax.InputSource
import org.xml.sax.helpers.XMLFilterImpl

object DiffHelper {
  fun isLiquibaseSupported(project: Project): Boolean = project.modules.any { isLiquibaseSupported(it) }

  fun isLiquibaseSupported(module: Module): Boolean = module.libraryNames.any { it.contains("liquibase", true) }
}

object HPsiUtil {
  fun getSourceRoot(file: PsiFile): PsiDirectory? {
    val path = file.virtualFile.path
    val roots = JpbVfsUtil.getProjectSourceRoots(file.project, JavaModuleSourceRootTypes.SOURCES + JavaModuleSourceRootTypes.RESOURCES)
    val root = roots.firstOrNull { path.startsWith(it.path.trimEnd('/') + "/") } ?: return null
    return PsiManager.getInstance(file.project).findDirectory(root)
  }
}

object XmlHelper {
  fun reformatXmlSource(project: Project, xml: String): String {
    val dropBlankText = object : XMLFilterImpl(SAXParserFactory.newInstance().apply { isNamespaceAware = true }.newSAXParser().xmlReader) {
      override fun characters(ch: CharArray, start: Int, length: Int) {
        if (String(ch, start, length).isNotBlank()) super.characters(ch, start, length)
      }
    }
    val t = TransformerFactory.newInstance().newTransformer()
    t.setOutputProperty(OutputKeys.INDENT, "yes")
    t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4")
    t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes")
    val out = StringWriter()
    t.transform(SAXSource(dropBlankText, InputSource(StringReader(xml))), StreamResult(out))
    val s = xml.trimStart()
    return (if (s.startsWith("<?xml")) s.substring(0, s.indexOf("?>") + 2) + "\n" else "") + out.toString().trim()
  }
}

object JpaUiUtil {
  fun createValidationInfo(message: String, component: JComponent) = ValidationInfo(message, component)
}
