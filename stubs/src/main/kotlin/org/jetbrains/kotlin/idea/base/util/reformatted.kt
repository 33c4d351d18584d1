// Stand-in for the Kotlin plugin's reformatting helper: formatting is the host's, so the element is answered unchanged.
package org.jetbrains.kotlin.idea.base.util

import com.intellij.psi.PsiElement

fun PsiElement.reformatted(): PsiElement = this
