// Stand-in for the Kotlin plugin's main reference of a reference expression: its reference to the given target.
package org.jetbrains.kotlin.idea.references

import com.intellij.psi.PsiReference
import org.jetbrains.kotlin.psi.KtReferenceExpression

val KtReferenceExpression.mainReference: PsiReference
    get() = reference
