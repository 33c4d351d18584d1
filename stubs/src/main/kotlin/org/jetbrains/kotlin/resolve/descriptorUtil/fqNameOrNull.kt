// Stand-in for the Kotlin compiler's qualified name of a descriptor's declaration.
package org.jetbrains.kotlin.resolve.descriptorUtil

import com.intellij.psi.PsiMethod
import org.jetbrains.kotlin.descriptors.DeclarationDescriptor
import org.jetbrains.kotlin.name.FqName
import org.jetbrains.kotlin.psi.KtNamedDeclaration
import org.jetbrains.uast.UElement

/**
 * Names the source declaration, Kotlin or a Java method; a Java class or field gives null here,
 * unlike the compiler, which names those descriptors too.
 */
fun DeclarationDescriptor.fqNameOrNull(): FqName? = when (val declaration = (source as? UElement)?.sourcePsi ?: source) {
    is KtNamedDeclaration -> declaration.fqName
    is PsiMethod -> declaration.containingClass?.qualifiedName?.let { FqName("$it.${declaration.name}") }
    else -> null
}
