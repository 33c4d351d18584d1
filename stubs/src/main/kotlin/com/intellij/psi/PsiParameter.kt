// Stand-in for the IDE's Java view of a parameter: here the parameters (the receiver first) of the Kotlin
// stand-in functions, through UAST.
package com.intellij.psi

interface PsiParameter : PsiElement {
    val type: PsiType
}
