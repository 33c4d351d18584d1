// Stand-in for the Kotlin plugin's module accessor of PSI elements.
package org.jetbrains.kotlin.idea.util

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.psi.PsiElement

fun PsiElement.getModule(): Module? = ModuleUtilCore.findModuleForPsiElement(this)
