// The host's inline handler for Kotlin functions: inlining is the host's refactoring, out of reach here, so it
// accepts a Kotlin named function and records what it was handed (printed, and kept in a list).
package host

import com.intellij.lang.refactoring.InlineActionHandler
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.psi.KtNamedFunction

object KotlinInlineFunctionHandler : InlineActionHandler() {
    val handed = mutableListOf<KtNamedFunction>()

    override fun canInlineElement(element: PsiElement?) = element is KtNamedFunction

    override fun inlineElement(project: Project, editor: Editor?, element: PsiElement?) {
        val function = element as KtNamedFunction
        println("Inline function: ${function.name}")
        handed += function
    }
}
