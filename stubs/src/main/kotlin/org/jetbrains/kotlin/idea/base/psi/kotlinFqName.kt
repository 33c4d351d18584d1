// Stand-in for the Kotlin plugin's qualified name of a declaration, seen directly or through its UAST element.
package org.jetbrains.kotlin.idea.base.psi

import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.name.FqName
import org.jetbrains.kotlin.psi.KtNamedDeclaration
import org.jetbrains.uast.UElement

val PsiElement.kotlinFqName: FqName?
    get() = ((this as? UElement)?.sourcePsi ?: this).let { (it as? KtNamedDeclaration)?.fqName }
