/*
 * Offers an intention that finds, near the caret, a call on a route receiver whose name is not in
 * ALL_ROUTING_METHODS. It resolves that call to its Kotlin function declaration and passes it to
 * the first registered inline handler that accepts it. isAvailable first checks for the Ktor
 * server library, then runs the same caret search that invoke repeats. That way the intention is
 * offered only where invoke can find a call to inline.
 */
package io.ktor.ide.actions.routes

import com.intellij.lang.refactoring.InlineActionHandler
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.parentsWithSelf
import io.ktor.ide.ALL_ROUTING_METHODS
import io.ktor.ide.hasKtorServerLibrary
import io.ktor.ide.inheritsRoute
import io.ktor.ide.actions.KtorElementBasedIntention
import io.ktor.ide.actions.BelowCommonParent
import org.jetbrains.kotlin.analysis.api.analyze
import org.jetbrains.kotlin.analysis.api.permissions.KaAnalysisPermissionRegistry
import org.jetbrains.kotlin.analysis.api.resolution.singleFunctionCallOrNull
import org.jetbrains.kotlin.analysis.api.resolution.symbol
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.toUElement
import org.jetbrains.uast.withContainingElements

internal class KtorInlineRouteIntention : KtorElementBasedIntention(INLINE_ROUTE) {

    override fun isAvailable(offset: Int, file: PsiFile): Boolean {
        if (!hasKtorServerLibrary(file.project)) return false
        return findRouteExtension(offset, file) != null
    }

    private fun findRouteExtension(offset: Int, file: PsiFile): UCallExpression? {
        val leafAt = file.findElementAt(offset)
        // The leaf just before the caret is checked too, so a caret placed right after a call's
        // name still finds that call.
        val leafBefore = file.findElementAt(offset - 1)
        val commonParent = if (leafAt != null && leafBefore != null) PsiTreeUtil.findCommonParent(leafAt, leafBefore) else null

        // Walk up from both leaves until the common parent, then over the common parent's ancestors
        val fromLeafAt = leafAt?.parentsWithSelf?.takeWhile(BelowCommonParent(commonParent))
            ?: emptySequence<PsiElement>()
        val fromLeafBefore = leafBefore?.parentsWithSelf?.takeWhile(BelowCommonParent(commonParent))
            ?: emptySequence<PsiElement>()
        // The common parent's own chain is checked last; when it is the file itself, no extra
        // elements are added.
        val fromCommonParent = if (commonParent != null && commonParent !is PsiFile) commonParent.parentsWithSelf else emptySequence<PsiElement>()
        val elementsToCheck = fromLeafAt + fromLeafBefore + fromCommonParent

        for (psiElement in elementsToCheck) {
            val uElement = psiElement.toUElement() ?: continue
            val elements = uElement.withContainingElements ?: continue
            // Picks the first UCallExpression among the element and the elements that contain it,
            // starting from the element itself.
            val callExpression = elements.filterIsInstance<UCallExpression>().firstOrNull() ?: continue
            // The search returns the first match, so candidates from the leaf at the caret take
            // precedence over those from the leaf before it.
            if (callExpression.receiverType.inheritsRoute() && callExpression.methodName !in ALL_ROUTING_METHODS)
                return callExpression
        }
        return null
    }

    @Suppress("ReplaceGetOrSet")
    override fun invoke(editor: Editor, file: PsiFile) {
        val routeExtensionFunction = findRouteExtension(editor.caretModel.getOffset(), file)

        val element = routeExtensionFunction?.sourcePsi
        // Only Kotlin call expressions are handled; any other source element ends the action
        // without doing anything.
        val ktCallExpression: KtCallExpression = element as? KtCallExpression ?: return

        val permissionRegistry = KaAnalysisPermissionRegistry.getInstance()
        val ktNamedFunction = if (permissionRegistry.isAnalysisAllowedOnEdt) {
            analyze(ktCallExpression) {
                ktCallExpression.resolveToCall()?.singleFunctionCallOrNull()?.symbol?.psi as? KtNamedFunction
            }
        } else {
            // Analysis on the event dispatch thread is switched on only for this call, and the
            // finally block switches it back off even if resolving throws.
            permissionRegistry.isAnalysisAllowedOnEdt = true
            try {
                analyze(ktCallExpression) {
                    ktCallExpression.resolveToCall()?.singleFunctionCallOrNull()?.symbol?.psi as? KtNamedFunction
                }
            } finally {
                permissionRegistry.isAnalysisAllowedOnEdt = false
            }
        }

        // If no registered handler reports that it can inline the resolved function, the action
        // returns without changing anything.
        val inlineActionHandler = InlineActionHandler.EP_NAME.extensionList.firstOrNull {
            it.canInlineElement(ktNamedFunction)
        } ?: return

        inlineActionHandler.inlineElement(file.project, editor, ktNamedFunction)
    }
}
