package io.ktor.ide.actions.test

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ReferencesSearch
import io.ktor.ide.isApplication
import io.ktor.ide.isEmbeddedServerCallElement
import io.ktor.ide.isRouteExtensionMethod
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getUastParentOfType
import org.jetbrains.uast.withContainingElements
import java.util.concurrent.atomic.AtomicReference

/**
 * Walks out from the initial call: from each route extension method to the first call of it in
 * the project, at most MAX_DEPTH_APPLICATION_EXTENSION steps. Each Application extension passed is
 * recorded through handleMethod. Returns the embeddedServer call reached, or the last method (one
 * that is no route extension, or that nothing calls); null when the call is in no method.
 */
internal class TopMostApplicationExtensionSearch<ResultingMethod : Any>(
    private val initialCall: UCallExpression,
    private val lastAppExtension: AtomicReference<ResultingMethod?>,
    private val handleMethod: (method: UMethod) -> ResultingMethod?
) : (ProgressIndicator?) -> UElement? {
    override fun invoke(indicator: ProgressIndicator?): UElement? {
        var call: UElement = initialCall
        repeat(TestActionsUtils.MAX_DEPTH_APPLICATION_EXTENSION) {
            val holder = call.withContainingElements.firstOrNull { it is UMethod || isEmbeddedServerCallElement(it) } ?: return null
            val method = holder as? UMethod ?: return holder
            if (method.uastParameters.firstOrNull()?.type.isApplication()) {
                handleMethod(method)?.let { lastAppExtension.set(it) }
            }
            if (!isRouteExtensionMethod(method)) return method
            val methodPsi = method.sourcePsi ?: return method
            call = ReferencesSearch.search(methodPsi, GlobalSearchScope.projectScope(methodPsi.project)).findAll()
                .firstNotNullOfOrNull { it.element.getUastParentOfType<UCallExpression>() } ?: return method
        }
        return null
    }
}
