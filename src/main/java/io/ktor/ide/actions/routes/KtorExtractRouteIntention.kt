package io.ktor.ide.actions.routes

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.parentsWithSelf
import io.ktor.ide.KtorStarterBundle
import io.ktor.ide.hasKtorServerLibrary
import io.ktor.ide.isOneOfHttpMethodCalls
import io.ktor.ide.isRouteExtensionMethod
import io.ktor.ide.isRoutingMethodCall
import org.jetbrains.kotlin.idea.refactoring.introduce.extractionEngine.ExtractionData
import org.jetbrains.kotlin.idea.refactoring.introduce.extractionEngine.ExtractionEngine
import org.jetbrains.kotlin.idea.refactoring.introduce.extractionEngine.ExtractionEngineHelper
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.uast.ULambdaExpression
import org.jetbrains.uast.toUElement

/**
 * Extracts the selected routing code into a new Route extension function, called in its place; [helper] shapes
 * the extract engine's result.
 */
abstract class KtorExtractRouteIntention : IntentionAction {
    abstract val helper: ExtractionEngineHelper

    override fun getText(): String = KtorStarterBundle.message("ktor.extract.route.intention.text")

    override fun getFamilyName(): String = text

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile): Boolean {
        if (editor == null || !hasKtorServerLibrary(project)) return false
        val selected = selectedParent(editor, file) ?: return false
        // Routing code: the lambda of a routing or route call, or the body of a Route extension.
        return selected.parentsWithSelf.mapNotNull { it.toUElement() }.any { element ->
            isRouteExtensionMethod(element) || element is ULambdaExpression &&
                    element.uastParent?.let { isRoutingMethodCall(it) || isOneOfHttpMethodCalls(it) } == true
        }
    }

    override fun invoke(project: Project, editor: Editor?, file: PsiFile) {
        if (editor == null || file !is KtFile) return
        val selected = selectedParent(editor, file) ?: return
        // The new function goes after the top-level declaration holding the selection.
        val declaration = selected.parentsWithSelf.firstOrNull { it.parent is KtFile } ?: return
        val caret = editor.caretModel.currentCaret
        ExtractionEngine(helper).run(editor, ExtractionData(file, TextRange(caret.selectionStart, caret.selectionEnd), declaration))
    }

    /** The narrowest element holding the whole selection; null without one. */
    private fun selectedParent(editor: Editor, file: PsiFile): PsiElement? {
        val caret = editor.caretModel.currentCaret
        if (!caret.hasSelection()) return null
        val first = file.findElementAt(caret.selectionStart) ?: return null
        val last = file.findElementAt(caret.selectionEnd - 1) ?: return null
        return PsiTreeUtil.findCommonParent(first, last)
    }

    // The dialog is shown before the engine writes.
    override fun startInWriteAction(): Boolean = false
}
