/*
 * Identifies a module function by its name and the package of its Kotlin file. toString gives only
 * the name.
 */
package io.ktor.ide.inspections

import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.uast.UMethod

data class ModuleMethodDescriptor(val methodName: String, val methodPackage: String) {
    override fun toString(): String = methodName

    companion object {
        fun fromUMethod(uMethod: UMethod): ModuleMethodDescriptor = ModuleMethodDescriptor(
            uMethod.name,
            (uMethod.sourcePsi?.containingFile as KtFile).packageName,
        )
    }
}
