/*
 * Flags places in a Ktor module where an OpenAPI spec could be generated, but only while the
 * module has no spec file yet. The inspection first checks the whole file's module, then its
 * visitor reports matching calls and functions. Every report offers the same quick fix, which
 * generates the spec for the element's module.
 */
package io.ktor.ide.inspections

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiElementVisitor
import io.ktor.ide.KtorStarterBundle.message
import io.ktor.ide.KtorStarterIcons
import io.ktor.ide.actions.swagger.KtorGenerateOpenApiAction
import io.ktor.ide.hasKtorLibrary
import io.ktor.ide.isApplicationExtension
import io.ktor.ide.isEmbeddedServerCall
import javax.swing.Icon
import org.jetbrains.kotlin.idea.base.util.module
import org.jetbrains.kotlin.idea.caches.resolve.resolveToCall
import org.jetbrains.kotlin.idea.codeinsight.api.classic.inspections.AbstractKotlinInspection
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.psi.KtVisitorVoid
import org.jetbrains.kotlin.resolve.descriptorUtil.fqNameOrNull

class KtorOpenApiInspection : AbstractKotlinInspection() {

    /**
     * The module test runs once for each file being inspected. If the file has no module, no Ktor
     * library, or an existing OpenAPI file, it gets the empty visitor, so no element in it is
     * checked.
     */
    override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
        val file = holder.file
        return if (hasKtorLibraryAndNoOpenApi(file.module)) KtorSwaggerMethodsVisitor(holder) else PsiElementVisitor.EMPTY_VISITOR
    }

    private fun hasKtorLibraryAndNoOpenApi(module: Module?): Boolean =
        module != null && module.hasKtorLibrary() && !KtorGenerateOpenApiAction.openApiFileExists(module)

    private class KtorSwaggerMethodsVisitor(private val holder: ProblemsHolder) : KtVisitorVoid() {

        override fun visitCallExpression(callExpression: KtCallExpression) {
            // Swagger/OpenAPI plugin calls and embedded-server calls are both reported. The
            // highlight is placed on the callee name, not on the whole call with its arguments.
            if (callExpression.isOpenApiPluginCall() || isEmbeddedServerCall(callExpression)) {
                holder.registerProblem(callExpression.calleeExpression!!, message("ktor.generate.openapi.inspection"), KtorSwaggerQuickFix())
            }
        }

        // Functions that pass `isApplicationExtension` are reported as a whole declaration, with
        // the same message and fix as the calls.
        override fun visitNamedFunction(function: KtNamedFunction) {
            if (isApplicationExtension(function)) {
                holder.registerProblem(function, message("ktor.generate.openapi.inspection"), KtorSwaggerQuickFix())
            }
        }

        // This needs a full resolve of the call. If the call does not resolve or has no fully
        // qualified name, the null result is tested against `SWAGGER_METHODS_FQNAMES` like any
        // other value.
        private fun KtCallExpression.isOpenApiPluginCall(): Boolean {
            val resolvedCall = this.resolveToCall()
            return resolvedCall?.resultingDescriptor?.fqNameOrNull()?.asString() in SWAGGER_METHODS_FQNAMES
        }
    }

    private class KtorSwaggerQuickFix : LocalQuickFix, Iconable {
        override fun getFamilyName() = message("ktor.generate.openapi.inspection")
        override fun getIcon(flags: Int): Icon = KtorStarterIcons.Ktor
        /**
         * If the problem's element has no module, the fix does nothing.
         */
        override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
            val currentModule = descriptor.psiElement.module ?: return
            KtorGenerateOpenApiAction.generateOpenApiAndShowNotifications(currentModule)
        }

        /**
         * Returning false makes the IDE run `applyFix` outside a write action, so the generation
         * call handles its own file writes and notifications.
         */
        override fun startInWriteAction() = false

    }
}

/**
 * Ktor's routing functions that serve a Swagger UI or an OpenAPI page from the module's OpenAPI file.
 */
val SWAGGER_METHODS_FQNAMES = listOf("io.ktor.server.plugins.swagger.swaggerUI", "io.ktor.server.plugins.openapi.openAPI")
