/*
 * Handles module functions whose first parameter has an Application type and offers tests for the
 * URL mappings found inside them. It follows the same pattern as the routing-extension intention.
 * Unlike that intention, findModuleFunction never returns null: it falls back to a descriptor
 * built from the method itself.
 */
package io.ktor.ide.actions.test.module

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiType
import io.ktor.ide.KtorStarterBundle
import io.ktor.ide.KtorUrlMapping
import io.ktor.ide.actions.test.KtorMultiRouteTestIntention
import io.ktor.ide.actions.test.TestActionsUtils
import io.ktor.ide.actions.test.TestGenerationTarget
import io.ktor.ide.collectUrlMappingsInside
import io.ktor.ide.inspections.ModuleMethodDescriptor
import io.ktor.ide.isApplication
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getUastParentOfType

abstract class KtorModuleTestIntention : KtorMultiRouteTestIntention(KtorStarterBundle.message("ktor.create.module.test"),
    TestGenerationTarget.MODULE) {

    override fun getApplicationMethod(psiElement: PsiElement): UMethod? {
        val uMethod = psiElement.getUastParentOfType<UMethod>()
            ?: return null

        if (uMethod.parameters.isEmpty()) return null

        val psiType = uMethod.parameters[0].type as? PsiType
            ?: return null

        if (!psiType.isApplication()) {
            return null
        }

        return uMethod
    }

    override fun findModuleFunction(uMethod: UMethod): ModuleMethodDescriptor {
        // The descriptor is built up front, so both the missing-project exit and a failed
        // extension search can return it.
        val defaultDescriptor = ModuleMethodDescriptor.fromUMethod(uMethod)
        val project = uMethod.sourcePsi?.project
            ?: return defaultDescriptor


        // If a module extension is found it takes precedence, and otherwise the method's own
        // descriptor is used.
        return TestActionsUtils.findApplicationModuleExtension(uMethod, createExtractMethodDialog(project)) ?: defaultDescriptor
    }

    /**
     * The receiver may be null, so the extension is called with a nullable receiver. includeThis =
     * true is passed along with it.
     */
    override fun collectUrlMappings(uElement: UElement?): List<KtorUrlMapping> = uElement.collectUrlMappingsInside(includeThis = true)
}
