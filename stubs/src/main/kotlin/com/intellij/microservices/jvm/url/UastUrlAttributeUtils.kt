// Stand-in for the IDE's helpers on the declarations behind URL targets: deprecation (a declaration written
// with `@Deprecated`) and location (`Class.method`, else the file's name).
package com.intellij.microservices.jvm.url

import com.intellij.psi.PsiElement
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getUastParentOfType

object UastUrlAttributeUtils {
    fun isUastDeclarationDeprecated(element: PsiElement?): Boolean =
        element.getUastParentOfType<UMethod>()?.sourcePsi?.text?.trimStart()?.startsWith("@Deprecated") ?: false

    fun getUastDeclaringLocation(element: PsiElement?): String {
        val method = element.getUastParentOfType<UMethod>()
        return method?.containingClass?.let { "${it.name}.${method.name}" } ?: element?.containingFile?.name ?: ""
    }
}
