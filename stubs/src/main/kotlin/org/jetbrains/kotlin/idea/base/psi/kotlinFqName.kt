// Stand-in for the Kotlin plugin's qualified name of a declaration found by resolving a reference.
package org.jetbrains.kotlin.idea.base.psi

import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.name.FqName
import org.jetbrains.kotlin.psi.KtNamedDeclaration

val PsiElement.kotlinFqName: FqName?
    get() = (this as? KtNamedDeclaration)?.fqName
