/*
 * Both the availability check and the invocation forward to one GenerateRouteTestActionImpl, so
 * the intention keeps the inlay action's rules and dialogs.
 */
package io.ktor.ide.actions.test.route

import com.intellij.microservices.url.inlay.UrlPathInlayHint
import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/**
 * Offers and generates a route test as the URL-path inlay action does.
 */
class KtorRouteTestIntentionImpl : KtorRouteTestIntention() {
    /**
     * Created once for each intention instance and reused for every check and call.
     */
    private val action = GenerateRouteTestActionImpl()

    override fun isAvailable(file: PsiFile, urlPathInlayHint: UrlPathInlayHint): Boolean = action.isAvailable(file, urlPathInlayHint)

    override fun invokeAction(editor: Editor, element: PsiElement, url: UrlPathContext) = action.invoke(editor, element, url)
}
