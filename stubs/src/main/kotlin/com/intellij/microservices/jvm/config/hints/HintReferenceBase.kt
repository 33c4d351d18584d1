// Stand-in for the IDE's value hint reference: a range of a configuration value that resolves (to the value's
// element) when the value there is a valid one, and its text style in the editor.
package com.intellij.microservices.jvm.config.hints

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceBase

abstract class HintReferenceBase(element: PsiElement, textRange: TextRange) : PsiReferenceBase<PsiElement>(element, textRange) {
    protected abstract fun doResolve(): PsiElement?

    override fun resolve() = doResolve()

    open fun getTextAttributesKey(): TextAttributesKey? = null
}

/** One reference per range, resolving to the element when [valid] holds for the text there. */
internal fun hintReferences(element: PsiElement, textRanges: List<TextRange>, valid: (String) -> Boolean): Array<PsiReference> =
    textRanges.map { range ->
        object : HintReferenceBase(element, range) {
            override fun doResolve() = element.takeIf { valid(value) }
        }
    }.toTypedArray()
