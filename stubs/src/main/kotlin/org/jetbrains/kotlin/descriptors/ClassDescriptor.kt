// Stand-in for the Kotlin compiler's class descriptor: the class it stands for.
package org.jetbrains.kotlin.descriptors

import com.intellij.psi.PsiElement

class ClassDescriptor(override val source: PsiElement) : DeclarationDescriptor
