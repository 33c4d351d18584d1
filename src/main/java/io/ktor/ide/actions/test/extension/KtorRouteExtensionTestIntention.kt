/*
 * Finds routing extension functions to generate tests for. getApplicationMethod accepts the method
 * enclosing the caret only if its first parameter has a Route or Routing type. findModuleFunction
 * searches for an application module extension that uses that method. collectUrlMappings walks the
 * method with a KtorRoutingVisitor to gather the URL mappings offered in the dialog.
 */
package io.ktor.ide.actions.test.extension

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiType
import io.ktor.ide.KtorRoutingVisitor
import io.ktor.ide.KtorStarterBundle
import io.ktor.ide.KtorUrlMapping
import io.ktor.ide.actions.test.KtorMultiRouteTestIntention
import io.ktor.ide.actions.test.TestActionsUtils
import io.ktor.ide.actions.test.TestGenerationTarget
import io.ktor.ide.inspections.ModuleMethodDescriptor
import io.ktor.ide.isRoute
import io.ktor.ide.isRouting
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getUastParentOfType

abstract class KtorRouteExtensionTestIntention : KtorMultiRouteTestIntention(
    KtorStarterBundle.message("ktor.create.extension.test"),
    TestGenerationTarget.EXTENSION_ROUTE) {
    override fun getApplicationMethod(psiElement: PsiElement): UMethod? {
        val uMethod = psiElement.getUastParentOfType<UMethod>()
            ?: return null

        // Parameter 0 is indexed below, so a method with no parameters has to be rejected first.
        if (uMethod.parameters.isEmpty()) return null

        // The safe cast yields null rather than throwing when the parameter type is not a PsiType.
        val psiType = uMethod.parameters[0].type as? PsiType
            ?: return null

        if (!psiType.isRoute() && !psiType.isRouting()) {
            return null
        }

        return uMethod
    }

    /**
     * Returns null when the method has no source PSI or no module extension is found, because
     * there is no fallback descriptor here.
     */
    override fun findModuleFunction(uMethod: UMethod): ModuleMethodDescriptor? {
        val project = uMethod.sourcePsi?.project
            ?: return null

        return TestActionsUtils.findApplicationModuleExtension(uMethod, createExtractMethodDialog(project))
    }

    override fun collectUrlMappings(uElement: UElement?): List<KtorUrlMapping> {
        val visitor = KtorRoutingVisitor()
        // The element is visited only when it is non-null. The mappings are read back from the
        // visitor in its sorted order.
        uElement?.accept(visitor)
        return visitor.sortedMappings
    }
}
