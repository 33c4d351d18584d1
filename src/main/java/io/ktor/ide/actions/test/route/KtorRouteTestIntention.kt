/*
 * Offers a route test on an HTTP method call in Ktor routing code. It searches the PSI around the
 * caret for an element inside such a call and computes that element's URL path context. The
 * subclass's isAvailable filter must accept the context. The first accepted element and its
 * context are passed to invokeAction. Both isAvailable and invoke run the same search, so the
 * intention is offered only where invoking it would find a target, and only in projects with the
 * Ktor library.
 */
package io.ktor.ide.actions.test.route

import com.intellij.microservices.url.inlay.PsiElementUrlPathInlayHint
import com.intellij.microservices.url.inlay.UrlPathInlayHint
import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.parentsWithSelf
import io.ktor.ide.KtorStarterBundle
import io.ktor.ide.KtorUrlPathSpecification
import io.ktor.ide.actions.test.KtorTestIntentionBase
import io.ktor.ide.hasKtorLibrary
import io.ktor.ide.isOneOfHttpMethodCalls
import org.jetbrains.uast.UElement
import org.jetbrains.uast.getUastParentOfType
import org.jetbrains.uast.withContainingElements

abstract class KtorRouteTestIntention : KtorTestIntentionBase(KtorStarterBundle.message("ktor.create.route.test")) {
    override fun isAvailable(editor: Editor, file: PsiFile): Boolean {
        if (!file.project.hasKtorLibrary()) return false
        return findElementWithUrl(editor, file) != null
    }

    protected abstract fun invokeAction(editor: Editor, element: PsiElement, url: UrlPathContext)
    /**
     * Subclass filter applied to every candidate. The first candidate it accepts becomes the
     * target.
     */
    protected abstract fun isAvailable(file: PsiFile, urlPathInlayHint: UrlPathInlayHint): Boolean

    override fun invoke(editor: Editor, file: PsiFile) {
        val data = findElementWithUrl(editor, file) ?: return
        invokeAction(editor, data.element, data.urlContext)
    }

    private data class ElementWithUrl(
        val element: PsiElement,
        val urlContext: UrlPathContext
    )

    private fun findElementWithUrl(editor: Editor?, file: PsiFile): ElementWithUrl? {
        if (editor == null) return null

        /**
         * Without a caret offset there is nothing to search around.
         */
        val offset = editor.caretModel?.offset ?: return null

        val elementAt = file.findElementAt(offset)
        /**
         * The leaf just before the caret is checked too, so a caret placed right after a token
         * still finds that token.
         */
        val previousElementAt = file.findElementAt(offset - 1)

        /**
         * The common parent is used only when both leaves exist. Otherwise it stays null, and each
         * leaf's chain runs all the way up to the file.
         */
        val commonParent = if (elementAt != null && previousElementAt != null)
            PsiTreeUtil.findCommonParent(elementAt, previousElementAt)
        else
            null

        // Ancestors of both leaves around the caret up to their common parent, then the common parent's own ancestors
        val elementsToCheck = sequence {
            elementAt?.parentsWithSelf?.takeWhile { parent -> parent != commonParent }?.forEach { yield(it) }
            previousElementAt?.parentsWithSelf?.takeWhile { parent -> parent != commonParent }?.forEach { yield(it) }
            // The common parent's own chain is skipped when it is the file itself.
            if (commonParent != null && commonParent !is PsiFile) {
                commonParent.parentsWithSelf.forEach { yield(it) }
            }
        }

        for (psiElement in elementsToCheck) {
            val uElement = psiElement.getUastParentOfType<UElement>()
                ?: return null

            // withContainingElements includes the element and its ancestors, so any element nested
            // anywhere inside an HTTP method call qualifies.
            val isHttpCall = uElement.withContainingElements.any { isOneOfHttpMethodCalls(it) }
            if (isHttpCall) {
                // includeSubPath = true is passed when computing the URL path context.
                val urlContext = KtorUrlPathSpecification.calculateUrlPathContext(uElement, includeSubPath = true)
                // Candidates come nearest to the caret first, so the innermost element the
                // subclass accepts is returned.
                if (isAvailable(file, PsiElementUrlPathInlayHint(psiElement, urlContext))) {
                    return ElementWithUrl(psiElement, urlContext)
                }
            }
        }

        return null
    }
}
