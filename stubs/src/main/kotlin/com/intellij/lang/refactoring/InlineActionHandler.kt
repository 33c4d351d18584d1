// Stand-in for the IDE's inline refactoring handlers: those plugin.xml registers, then the host's own one for
// Kotlin functions (the inline refactoring itself is the host's and out of reach here).
package com.intellij.lang.refactoring

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import host.KotlinInlineFunctionHandler

abstract class InlineActionHandler {
    abstract fun canInlineElement(element: PsiElement?): Boolean

    abstract fun inlineElement(project: Project, editor: Editor?, element: PsiElement?)

    companion object {
        val EP_NAME = ExtensionPointName<InlineActionHandler>("com.intellij.inlineActionHandler", { listOf(KotlinInlineFunctionHandler) })
    }
}
