// Stand-in for the IDE's reference provider: the references of an element that a contributor's pattern admits.
package com.intellij.psi

import com.intellij.util.ProcessingContext

abstract class PsiReferenceProvider {
    abstract fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference>
}
