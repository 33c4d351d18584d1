// Stand-in for the Kotlin plugin's module accessor of PSI elements.
package org.jetbrains.kotlin.idea.base.util

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.psi.PsiElement

/** The module whose folder holds the element's file. */
val PsiElement.module: Module? get() = ModuleUtilCore.findModuleForPsiElement(this)
