/*
 * Drives generation of tests for several routes at once. A subclass supplies the selection dialog
 * and the route action. generateRouteTests shows the dialog, then calls the action once for each
 * selected URL, passing the dialog's class and package choices. It returns how many tests the
 * action reported as generated, and cancelling or selecting nothing yields 0.
 */
package io.ktor.ide.actions.test

import com.intellij.codeInsight.hint.HintManager
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiPackage
import io.ktor.ide.KtorStarterBundle
import io.ktor.ide.KtorUrlMapping
import io.ktor.ide.actions.test.route.GenerateRouteTestAction
import io.ktor.ide.inspections.ModuleMethodDescriptor

abstract class KtorMultiRouteTestGenerator {
    protected abstract val routeAction: GenerateRouteTestAction

    abstract fun createDialog(
        project: Project,
        moduleName: String,
        mappings: List<KtorUrlMapping>,
        srcPackage: PsiPackage?
    ): KtorMultiRouteTestDialog

    open fun handleNoUrlsSelected(editor: Editor) {
        // Posted with invokeLater under the default modality state, so the hint is queued on the
        // event thread instead of being shown during this call.
        ApplicationManager.getApplication().invokeLater(
            { HintManager.getInstance().showInformationHint(editor, KtorStarterBundle.message("ktor.no.urls.selected.to.test")) },
            ModalityState.defaultModalityState()
        )
    }

    fun generateRouteTests(
        module: Module,
        editor: Editor,
        mappings: List<KtorUrlMapping>,
        methodName: String,
        srcPackage: PsiPackage?,
        moduleMethod: ModuleMethodDescriptor?
    ): Int {

        val project = module.project

        val dialog = createDialog(project, methodName, mappings, srcPackage)
        // showAndGet returns false when the user cancels, which ends the method before anything is
        // generated.
        if (!dialog.showAndGet()) {
            return 0
        }

        if (dialog.selectedUrls.isEmpty()) {
            handleNoUrlsSelected(editor)
            return 0
        }

        // A missing source package is passed on as an empty qualified name.
        val srcPkg = srcPackage?.qualifiedName ?: ""
        // count tallies only the routes for which generateTestForRoute returned true, so with
        // three selected URLs and one failure the result is 2.
        return dialog.selectedUrls.count {
            routeAction.generateTestForRoute(
                dialog.testClassName, it.testName, module, srcPkg,
                dialog.selectedPackageName, it.url, it.method, true, moduleMethod
            )
        }

    }
}
