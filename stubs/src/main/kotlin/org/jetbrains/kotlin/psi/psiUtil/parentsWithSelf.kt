// Stand-in for the Kotlin plugin's PSI ancestors.
package org.jetbrains.kotlin.psi.psiUtil

import com.intellij.psi.PsiElement

/** This element, then its parents outwards. */
val PsiElement.parentsWithSelf: Sequence<PsiElement> get() = generateSequence(this) { it.parent }
