/*
 * Describes a type by its canonical name and the canonical names of all its supertypes, so
 * inheritance is tested by comparing names.
 */
package io.ktor.ide.oas

import com.intellij.psi.PsiType
import io.ktor.ide.allSuperTypes

data class TypeDescriptor(val typeName: String, private val superTypeNames: List<String>) {

    fun inherits(other: TypeDescriptor): Boolean {
        return superTypeNames.contains(other.typeName)
    }

    companion object {
        fun fromType(type: PsiType): TypeDescriptor {
            return TypeDescriptor(type.canonicalText, type.allSuperTypes().map { it.canonicalText })
        }
    }
}
