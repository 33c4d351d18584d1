package io.ktor.ide.actions.test.route

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiPackage
import io.ktor.ide.KtorUrlMapping
import io.ktor.ide.actions.test.KtorMultiRouteTestDialog

/**
 * The URL-path inlay action that generates route tests, asking through the route test dialogs.
 */
class GenerateRouteTestActionImpl : GenerateRouteTestAction() {
    override fun createTestDialog(project: Project, route: String, methodName: String) = KtorRouteTestDialog(project, route, methodName)

    override fun createMultiRouteTestDialog(project: Project, moduleName: String, mappings: List<KtorUrlMapping>, srcPackage: PsiPackage?) =
        KtorMultiRouteTestDialog(project, moduleName, mappings, srcPackage)
}
