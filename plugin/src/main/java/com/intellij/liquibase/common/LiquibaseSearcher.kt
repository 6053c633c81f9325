/*
 * Declares a per-language service that finds changelog files, contexts and labels within a search
 * scope, and a companion that collects its XML and YAML implementations.
 */
package com.intellij.liquibase.common

import com.intellij.jpa.jpb.model.core.multilanguage.HLanguageService
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope

interface LiquibaseSearcher : HLanguageService {
  companion object : HLanguageService.Provider<LiquibaseSearcher>(LiquibaseSearcher::class.java) {
    private val SUPPORTED_LANGUAGES = setOf("xml", "yaml")

    /**
     * Languages the IDE does not know, or with no searcher for this project, are skipped, so the
     * list holds zero to two entries.
     */
    fun getAllImplementations(project: Project): List<LiquibaseSearcher> {
      return SUPPORTED_LANGUAGES
        .mapNotNull { id -> Language.findLanguageByID(id) }
        .mapNotNull { getInstance(project, it) }
    }
  }

  fun collectChangelogFiles(scope: GlobalSearchScope): Sequence<PsiFile>
  fun findAllContexts(scope: GlobalSearchScope): List<String>
  fun findAllLabels(scope: GlobalSearchScope): List<String>
}
