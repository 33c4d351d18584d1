// Stand-in for the IDE's reference base: a range of an element, the text there being the reference's value.
package com.intellij.psi

import com.intellij.openapi.util.TextRange

abstract class PsiReferenceBase<T : PsiElement>(private val element: T, private val range: TextRange, soft: Boolean = false) :
    PsiReference {
    override fun getElement() = element

    override fun getRangeInElement() = range

    val value: String get() = range.substring(element.text)

    override fun getCanonicalText() = value
}
