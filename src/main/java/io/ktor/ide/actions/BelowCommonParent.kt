package io.ktor.ide.actions

import com.intellij.psi.PsiElement

/**
 * True while the element walked up from a leaf at the caret is not the leaves' common parent.
 */
class BelowCommonParent(private val commonParent: PsiElement?) : (PsiElement) -> Boolean {
    override fun invoke(element: PsiElement): Boolean = element != commonParent
}
