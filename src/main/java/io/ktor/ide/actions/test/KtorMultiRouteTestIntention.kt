/*
 * Finds the method at the caret through the subclass and collects its routes. Inside one command,
 * it hands them to a multi-route generator whose dialog is the multi-route test dialog, together
 * with the method's name, the file's package and the module function. A usage event is logged only
 * when the returned count is above zero.
 */
package io.ktor.ide.actions.test

import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaDirectoryService
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiPackage
import io.ktor.ide.KtorFusCollectors
import io.ktor.ide.KtorUrlMapping
import io.ktor.ide.actions.test.route.GenerateRouteTestActionImpl
import io.ktor.ide.inspections.ExtractApplicationModuleDialog
import io.ktor.ide.inspections.ModuleMethodDescriptor
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UMethod

/**
 * Generates tests for all the routes of the method at the caret, picked in the multi-route dialog.
 * Subclasses decide which methods qualify, how their routes are collected and which Application
 * module the tests configure the server with.
 */
abstract class KtorMultiRouteTestIntention(text: String, private val target: TestGenerationTarget) : KtorTestIntentionBase(text) {
    /**
     * Maps the element at the caret to its application method, or null when the caret is in none.
     */
    abstract fun getApplicationMethod(psiElement: PsiElement): UMethod?

    abstract fun findModuleFunction(uMethod: UMethod): ModuleMethodDescriptor?

    abstract fun collectUrlMappings(uElement: UElement?): List<KtorUrlMapping>

    abstract fun createExtractMethodDialog(project: Project): ExtractApplicationModuleDialog

    private fun findMethod(editor: Editor, file: PsiFile): UMethod? =
        file.findElementAt(editor.caretModel.offset)?.let { getApplicationMethod(it) }

    /**
     * Routes are collected on each check, and the intention is offered only when there is at least
     * one.
     */
    override fun isAvailable(editor: Editor, file: PsiFile): Boolean =
        findMethod(editor, file)?.let { collectUrlMappings(it).isNotEmpty() } ?: false

    override fun invoke(editor: Editor, file: PsiFile) {
        val method = findMethod(editor, file) ?: return
        // Without a module there is no place for the test, so nothing happens.
        val module = ModuleUtilCore.findModuleForPsiElement(file) ?: return
        val mappings = collectUrlMappings(method)
        // Null when the file has no directory or that directory maps to no package.
        val srcPackage = file.containingDirectory?.let { JavaDirectoryService.getInstance().getPackage(it) }
        val action = GenerateRouteTestActionImpl()
        // Both the generator's route action and its dialog come from the same
        // GenerateRouteTestActionImpl.
        val generator = object : KtorMultiRouteTestGenerator() {
            override val routeAction = action

            override fun createDialog(project: Project, moduleName: String, mappings: List<KtorUrlMapping>, srcPackage: PsiPackage?) =
                action.createMultiRouteTestDialog(project, moduleName, mappings, srcPackage)
        }

        var generatedTestsCount = 0
        // Running as one command, named by the intention text, groups the generated edits into one
        // undo step.
        CommandProcessor.getInstance().executeCommand(file.project, {
            generatedTestsCount = generator.generateRouteTests(module, editor, mappings, method.name, srcPackage, findModuleFunction(method))
        }, text, null)

        // A zero count logs no event.
        if (generatedTestsCount > 0) {
            KtorFusCollectors.KTOR_FUS_EVENT_TEST_GENERATED.log(TestGenerationSource.INTENTION, target)
        }
    }
}
