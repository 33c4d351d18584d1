// Stand-in for the IDE's mapper of word occurrences: an occurrence is the element at its start, within a scope
// element, and the word's offset in that element.
package com.intellij.model.search

import com.intellij.psi.PsiElement

data class LeafOccurrence(val scope: PsiElement, val start: PsiElement, val offsetInStart: Int)

fun interface LeafOccurrenceMapper<T> {
    fun mapOccurrence(occurrence: LeafOccurrence): Collection<T>
}
