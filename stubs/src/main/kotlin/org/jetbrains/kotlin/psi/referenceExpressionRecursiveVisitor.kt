// Stand-in for the Kotlin plugin's recursive visitor of reference expressions: every one in the tree, outer first.
package org.jetbrains.kotlin.psi

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor

fun referenceExpressionRecursiveVisitor(block: (KtReferenceExpression) -> Unit): PsiElementVisitor = object : PsiElementVisitor() {
    override fun visitElement(element: PsiElement) {
        if (element is KtReferenceExpression) block(element)
        element.acceptChildren(this)
    }
}
