/*
 * Flags a Ktor module's OpenAPI file when its text differs from freshly generated OpenAPI text,
 * and offers a fix that writes the generated text. buildVisitor locates the module and its OpenAPI
 * file and passes that file to the visitor. The visitor compares texts only for that file and
 * registers one problem that carries the new text. The quick fix then writes this text, both for
 * its preview and when applied.
 */
package io.ktor.ide.qodana.inspections

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import io.ktor.ide.KtorStarterBundle
import io.ktor.ide.KtorStarterIcons
import io.ktor.ide.actions.swagger.KtorGenerateOpenApiAction
import io.ktor.ide.hasKtorLibrary
import org.jetbrains.kotlin.idea.base.util.GenericPsiUtils
import javax.swing.Icon

class KtorOpenAPIUpdateInspection : LocalInspectionTool() {
    override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
        val file = holder.file
        // Any failed check yields the empty visitor, so nothing is inspected outside a module that
        // has the Ktor library and an OpenAPI file.
        val module = GenericPsiUtils.getModule(file) ?: return PsiElementVisitor.EMPTY_VISITOR
        if (!module.hasKtorLibrary()) return PsiElementVisitor.EMPTY_VISITOR
        val openApiFile = KtorGenerateOpenApiAction.findOpenApiFile(module) ?: return PsiElementVisitor.EMPTY_VISITOR

        return KtorOpenApiFileVisitor(holder, openApiFile)
    }

    private class KtorOpenApiFileVisitor(
        private val holder: ProblemsHolder,
        private val openApiFile: PsiFile
    ) : PsiElementVisitor() {

        override fun visitFile(file: PsiFile) {
            // The visitor sees every file in the inspection run, but only the OpenAPI file found
            // in buildVisitor is compared.
            if (file != openApiFile) return
            val module = GenericPsiUtils.getModule(file) ?: return
            val newOpenApi = KtorGenerateOpenApiAction.prepareOpenApiTextForModule(module).trim()
            // Both texts are trimmed, so differences only in leading or trailing whitespace never
            // raise a problem.
            val oldOpenApi = openApiFile.text.trim()

            if (newOpenApi != oldOpenApi) {
                holder.registerProblem(
                    file,
                    KtorStarterBundle.message("ktor.update.openapi.inspection"),
                    UpdateOpenApiQuickFix(newOpenApi)
                )
            }
        }
    }

    /**
     * The fix holds the text generated when the problem was registered; applyFix writes that text
     * and does not regenerate it.
     */
    private class UpdateOpenApiQuickFix(val newOpenApiContent: String) : LocalQuickFix, Iconable {
        override fun getFamilyName() = KtorStarterBundle.message("ktor.update.openapi.fix")

        override fun getIcon(flags: Int): Icon = KtorStarterIcons.Ktor

        override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo {
            // The text is saved into the file that contains the previewed element, and a diff
            // preview is reported.
            val file = PsiTreeUtil.getParentOfType(previewDescriptor.psiElement, PsiFile::class.java, false)
            file?.virtualFile?.let {
                VfsUtil.saveText(it, newOpenApiContent)
            }
            return IntentionPreviewInfo.DIFF
        }

        override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
            val module = GenericPsiUtils.getModule(descriptor.psiElement) ?: return
            KtorGenerateOpenApiAction.dumpOpenApiForModule(module, newOpenApiContent)
        }

        /**
         * Returning false makes applyFix run outside a write action.
         */
        override fun startInWriteAction(): Boolean = false
    }
}
