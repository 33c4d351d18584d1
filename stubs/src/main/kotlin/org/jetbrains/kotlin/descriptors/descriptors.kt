// Stand-in for the Kotlin compiler's descriptors: a descriptor stands for the declaration a call resolved to.
package org.jetbrains.kotlin.descriptors

import com.intellij.psi.PsiElement

interface DeclarationDescriptor {
    /** The declaration this descriptor stands for. */
    val source: PsiElement
}

class CallableDescriptor(override val source: PsiElement) : DeclarationDescriptor
