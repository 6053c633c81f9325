/*
 * Finds Liquibase changelogs among project files by their extensions and collects the contexts and
 * labels their changeSets use. The base class finds candidate files through the filename index. It
 * keeps only the files whose changeSets parse to a non-null list, then merges the values of the
 * requested attributes. The XML and YAML subclasses supply only the per-file list of changeSet
 * attribute maps.
 */
package com.intellij.liquibase.common

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.xml.XmlFile
import org.yaml.snakeyaml.Yaml

/** Finds the changelogs of one language by their file extensions. */
abstract class FileLiquibaseSearcher(val project: Project, private vararg val extensions: String) : LiquibaseSearcher {
  /** The attributes of each changeSet, or null when the file's root is not a `databaseChangeLog`. */
  protected abstract fun changeSets(file: PsiFile): List<Map<*, *>>?

  override fun collectChangelogFiles(scope: GlobalSearchScope): Sequence<PsiFile> = extensions.asSequence()
    .flatMap { FilenameIndex.getAllFilesByExt(project, it, scope) }
    .mapNotNull { PsiManager.getInstance(project).findFile(it) }
    .filter { changeSets(it) != null }

  /**
   * Both the singular and plural attribute names count as contexts.
   */
  override fun findAllContexts(scope: GlobalSearchScope) = values(scope, "context", "contexts")

  override fun findAllLabels(scope: GlobalSearchScope) = values(scope, "labels")

  /**
   * Values are split on commas, trimmed, stripped of blanks and de-duplicated in first-seen order.
   * For example, contexts="dev, test" plus context="dev" gives [dev, test]. The !! holds because
   * collectChangelogFiles already dropped the files whose changeSets are null.
   */
  private fun values(scope: GlobalSearchScope, vararg keys: String): List<String> = collectChangelogFiles(scope)
    .flatMap { changeSets(it)!! }
    .flatMap { changeSet -> keys.mapNotNull { changeSet[it]?.toString() } }
    .flatMap { it.split(',') }
    .map { it.trim() }.filter { it.isNotEmpty() }.distinct().toList()
}

class XmlLiquibaseSearcher(project: Project) : FileLiquibaseSearcher(project, "xml") {
  /**
   * Only direct changeSet children of the root tag are read, each as a map from attribute name to
   * value.
   */
  override fun changeSets(file: PsiFile) = (file as? XmlFile)?.rootTag?.takeIf { it.localName == "databaseChangeLog" }
    ?.findSubTags("changeSet")?.map { tag -> tag.attributes.associate { it.name to it.value } }
}

class YamlLiquibaseSearcher(project: Project) : FileLiquibaseSearcher(project, "yaml", "yml") {
  /**
   * A YAML parse error makes the file count as not a changelog instead of failing. List entries
   * that are not maps holding a changeSet map are skipped.
   */
  override fun changeSets(file: PsiFile) = (runCatching { Yaml().load<Any?>(file.text) }.getOrNull() as? Map<*, *>)
    ?.get("databaseChangeLog")?.let { it as? List<*> }
    ?.mapNotNull { (it as? Map<*, *>)?.get("changeSet") as? Map<*, *> }
}
