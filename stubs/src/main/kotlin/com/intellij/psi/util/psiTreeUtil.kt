// Stand-in for the IDE's PSI tree extensions: only those the plugin calls.
package com.intellij.psi.util

import com.intellij.psi.PsiElement

val PsiElement.startOffset: Int get() = textRange.startOffset

val PsiElement.endOffset: Int get() = textRange.endOffset

/** This element, then its parents outwards. */
val PsiElement.parentsWithSelf: Sequence<PsiElement> get() = generateSequence(this) { it.parent }

/** The elements under this one, depth first, this one first. */
fun PsiElement.descendants(): Sequence<PsiElement> = sequenceOf(this) + children.asSequence().flatMap { it.descendants() }
