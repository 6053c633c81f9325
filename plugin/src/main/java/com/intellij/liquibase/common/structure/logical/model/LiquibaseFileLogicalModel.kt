package com.intellij.liquibase.common.structure.logical.model

import com.intellij.ide.presentation.Presentation
import com.intellij.psi.PsiFile

/**
 * A changelog file in the structure view.
 */
@Presentation(provider = LiquibaseFileLogicalModelPresentationProvider::class)
class LiquibaseFileLogicalModel(val file: PsiFile)
