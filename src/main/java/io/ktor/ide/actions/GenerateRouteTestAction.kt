/*
 * Generates a Ktor route test from a URL path inlay: for each distinct HTTP method and path
 * resolved at the caret, the user names a test, and a method for it is written into a test class
 * named after the enclosing class or file. isAvailable decides whether the inlay offers the
 * action. actionPerformed wraps the whole generation in one undoable command.
 * generateTestFromUrlPathContext chooses the test module and directory, then calls generateTest
 * under a write action with formatting postponed. generateTest writes the method text straight
 * into the document, adds imports and moves the caret to the generated body.
 */
package io.ktor.ide.actions

import com.intellij.codeInsight.CodeInsightBundle
import com.intellij.codeInsight.CodeInsightUtil
import com.intellij.codeInsight.actions.OptimizeImportsAction
import com.intellij.codeInsight.actions.ReformatCodeProcessor
import com.intellij.codeInsight.template.Template
import com.intellij.ide.DataManager
import com.intellij.ide.fileTemplates.FileTemplateDescriptor
import com.intellij.ide.util.PropertiesComponent
import com.intellij.java.JavaBundle
import com.intellij.microservices.url.UrlConstants
import com.intellij.microservices.url.UrlResolveRequest
import com.intellij.microservices.url.inlay.UrlPathInlayAction
import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.JVMElementFactories
import com.intellij.psi.JavaDirectoryService
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiExpression
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiPackage
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.impl.source.PostprocessReformattingAspect
import com.intellij.refactoring.suggested.endOffset
import com.intellij.refactoring.suggested.startOffset
import com.intellij.testIntegration.TestFramework
import com.intellij.testIntegration.TestIntegrationUtils
import com.intellij.testIntegration.createTest.CreateTestAction
import com.intellij.util.IncorrectOperationException
import icons.KtorStarterIcons
import io.ktor.initializr.intellij.KtorStarterBundle
import io.ktor.ide.hasKtorLibrary
import java.awt.event.MouseEvent
import java.util.Locale
import javax.swing.Icon
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UFile
import org.jetbrains.uast.getUastParentOfType

class GenerateRouteTestAction : UrlPathInlayAction {
    /**
     * Project-level PropertiesComponent key; once set to true, the "no test roots" confirmation is
     * not shown again and tests go into the source module.
     */
    private val CREATE_KTOR_TEST_IN_THE_SAME_ROOT = "create.ktor.test.in.the.same.root"

    override val icon: Icon
        get() = KtorStarterIcons.Ktor
    override val name: String
        get() = KtorStarterBundle.message("ktor.generate.route.test.action")

    /**
     * All three conditions must hold: every scheme is an HTTP scheme (an empty scheme list passes,
     * since all{} is true on empty), at least one resolve request has a method, and the file's
     * module has the Ktor library.
     */
    override fun isAvailable(file: PsiFile, urlPathContext: UrlPathContext): Boolean {
        if (urlPathContext.schemes.all { it in UrlConstants.HTTP_SCHEMES }) {
            val methods = getMethods(urlPathContext)
            if (methods.isNotEmpty() && hasKtorLibrary(ModuleUtilCore.findModuleForPsiElement(file))) {
                return true
            }
        }

        return false
    }

    /**
     * Returns without doing anything when the editor has no project, the caret offset has no PSI
     * element, or that element has no module. Running inside executeCommand groups every edit into
     * one undo step titled like the "create test" intention.
     */
    override fun actionPerformed(file: PsiFile, editor: Editor, urlPathContext: UrlPathContext, mouseEvent: MouseEvent) {
        val project = editor.project ?: return

        val offset = editor.caretModel.offset
        val element = file.findElementAt(offset) ?: return

        val module = ModuleUtilCore.findModuleForPsiElement(element) ?: return

        CommandProcessor.getInstance().executeCommand(project, Runnable { generateTestFromUrlPathContext(editor, element, module, urlPathContext) }, CodeInsightBundle.message("intention.create.test"), this)
    }

    /**
     * Requests with a null method are dropped, so [GET, null, POST] gives ["GET", "POST"]; an
     * empty result makes isAvailable false.
     */
    private fun getMethods(urlPathContext: UrlPathContext): List<String> {
        return urlPathContext.resolveRequests.mapNotNull {
            it.method
        }
    }

    private fun generateTestFromUrlPathContext(editor: Editor, element: PsiElement, module: Module, urlPathContext: UrlPathContext) {
        val srcFile = element.containingFile
        val srcDir: PsiDirectory? = srcFile.containingDirectory
        val srcPackage: PsiPackage? = JavaDirectoryService.getInstance().getPackage(srcDir)

        val propertiesComponent = PropertiesComponent.getInstance(module.project)
        var testModule: Module? = CreateTestAction.suggestModuleForTests(module.project, module)
        val testRootUrls = TestActionsUtils.Companion.computeTestRoots(testModule!!)
        // Falls back to the source module only when neither the computed nor the suitable test
        // roots exist, and then asks once per project before writing tests there.
        if (testRootUrls.isEmpty() && TestActionsUtils.Companion.computeSuitableTestRootUrls(testModule).isEmpty()) {
            testModule = module
            if (!propertiesComponent.getBoolean(CREATE_KTOR_TEST_IN_THE_SAME_ROOT)) {
                if (Messages.showOkCancelDialog(
                        module.project, JavaBundle.message("dialog.message.create.test.in.the.same.source.root"), JavaBundle.message("dialog.title.no.test.roots.found"), Messages.getQuestionIcon()
                    )
                    != Messages.OK
                ) {
                    // Cancelling aborts generation for all requests, not just the current one.
                    return
                }
                propertiesComponent.setValue(CREATE_KTOR_TEST_IN_THE_SAME_ROOT, true)
            }
        }

        // Requests repeating the same method and path collapse into one, so two GET "/users"
        // entries open only one dialog.
        val uniqueRequests = urlPathContext.resolveRequests.distinctBy { Pair(it.method, it.path) }
        for (request in uniqueRequests) {
            // The first character is kept as is and the rest lowercased: "GET" becomes "Get",
            // "post" stays "post". A request with no method is skipped.
            val httpVerb = request.method?.let { "${it[0]}${it.drop(1).lowercase(Locale.getDefault())}" } ?: continue
            val route = request.path.presentation

            val dialog = KtorRouteTestDialog(module.project, route, httpVerb)
            // Cancelling the dialog skips only this route; later requests still get their own
            // dialog.
            if (!dialog.showAndGet()) continue

            // A name made of a letter followed by letters, digits or underscores is used directly;
            // anything else is wrapped in backticks, e.g. "get users works" becomes `get users
            // works`.
            val methodName = if (dialog.testName.matches(Regex("[a-zA-Z]([a-zA-Z0-9_])*")))
                dialog.testName
            else
                "`" + dialog.testName + "`"

            val framework = KtorTestFramework()
            // Uses the simple name of the enclosing class (last segment of its qualified name);
            // outside any class, the file name without ".kt" is used, so "Routing.kt" gives the
            // test class "RoutingTest".
            val className = getUastParentOfType<UClass>(element, UClass::class.java, false)?.qualifiedName?.split(".")?.last()
                ?: (
                    getUastParentOfType<UFile>(
                        element,
                        UFile::class.java,
                        false
                    )!!
                )
                    .sourcePsi.name.removeSuffix(".kt")

            val javaTestName = className + "Test"

            // The directory is chosen for the source package's qualified name, or for the empty
            // name when the source has no package; a null result stops the whole loop.
            val targetDirectory = TestActionsUtils.Companion.selectTargetDirectory(srcPackage?.qualifiedName ?: "", module.project, module) ?: return
            val javaTestKind = TestIntegrationUtils.MethodKind.TEST_CLASS
            val template: FileTemplateDescriptor = javaTestKind.getFileTemplateDescriptor(framework)
            // Document and PSI edits need a write action; reformatting is deferred until the block
            // finishes, after generateTest's own reformat calls.
            PostprocessReformattingAspect.getInstance(module.project).postponeFormattingInside {
                ApplicationManager.getApplication().runWriteAction {
                    generateTest(
                        javaTestName,
                        template,
                        targetDirectory,
                        module,
                        framework,
                        methodName,
                        request,
                        srcPackage,
                        element
                    )
                }
            }
        }
    }

    /**
     * Gets the test class from the code template, picks a free method name, builds the method
     * template for the request, inserts it before the class's closing brace, adds imports and
     * finally places the caret. It returns early when no class or template can be created.
     */
    fun generateTest(
        testClassName: String,
        fileTemplateDescriptor: FileTemplateDescriptor,
        targetDirectory: PsiDirectory,
        module: Module,
        framework: TestFramework,
        testName: String,
        request: UrlResolveRequest,
        srcPackage: PsiPackage?,
        element: PsiElement
    ) {
        val targetClass = TestActionsUtils.Companion.createTestClassFromCodeTemplate(
            testClassName,
            fileTemplateDescriptor,
            targetDirectory,
            srcPackage
        ) ?: return
        val file = targetClass.containingFile
        val editor = CodeInsightUtil.positionCursorAtLBrace(module.project, file, targetClass)
        val nonConflictingMethodName = targetClass.methods.map { it.name }.toHashSet()
        var uniquePostfix = 0
        val nameOfMethodToTest = testName
        var testMethodName = nameOfMethodToTest
        // Appends a growing counter until the name is free: if "testGet" and "testGet0" both
        // exist, the result is "testGet1".
        while (nonConflictingMethodName.contains(testMethodName)) {
            testMethodName = nameOfMethodToTest + uniquePostfix
            uniquePostfix++
        }
        val template = TestActionsUtils.Companion.createTestMethodTemplate(
            framework,
            element.project,
            testMethodName,
            request,
            element
        ) ?: return
        val language = targetClass.language
        // The prefix is the name of the method parsed from the template text; if the factory is
        // missing or parsing throws IncorrectOperationException, it becomes the empty string.
        val methodPrefix = try {
            JVMElementFactories.getFactory(language, targetClass.project)
                ?.createMethodFromText(template.templateText, targetClass)?.name
        } catch (e: IncorrectOperationException) {
            ""
        }.orEmpty()

        for (method in targetClass.methods) {
            nonConflictingMethodName.add(StringUtil.decapitalize(StringUtil.trimStart(method.name, methodPrefix)))
        }

        generateMethod(template, targetClass, editor)
        fixImports(file, editor, targetClass.project)
        editor.document.text.lastIndexOf("TODO").takeIf { it != -1 }?.let {
            val tag = CodeInsightUtil.findElementInRange(file, it, editor.document.text.length, PsiExpression::class.java)
                ?: return
            CodeInsightUtil.positionCursor(file.project, file, tag)
        }
    }

    private fun fixImports(file: PsiFile, editor: Editor, project: Project) {
        // Finds the first top-level child whose PSI class name contains "Import"; a file with no
        // such element gets no extra imports.
        val importElement = file.children.firstOrNull { it.javaClass.name.contains("Import") } ?: return

        val offset = importElement.endOffset

        // Adds imports right after the import element; the document is committed before Optimize
        // Imports runs so the PSI sees the new text, and that action then drops imports the file
        // does not use.
        editor.document.insertString(offset, "\nimport io.ktor.http.*\nimport io.ktor.server.testing.*\nimport org.junit.Test\nimport kotlin.test.Test")
        PsiDocumentManager.getInstance(project).commitDocument(editor.document)
        OptimizeImportsAction.actionPerformedImpl(DataManager.getInstance().getDataContext(editor.contentComponent))
    }

    /**
     * Inserts the raw template text into the document, commits it so the PSI reflects the
     * insertion, reformats the whole file range and then runs the reformat processor on the file.
     */
    private fun generateMethod(template: Template, targetClass: UClass, editor: Editor) {
        val positionElement = targetClass.sourcePsi ?: return
        // insert position-1 for avoiding inserting template after the closing "}"
        val position: Int = positionElement.endOffset - 1

        editor.document.insertString(position, template.templateText)
        PsiDocumentManager.getInstance(positionElement.project).commitDocument(editor.document)
        CodeStyleManager.getInstance(positionElement.project)
            .reformatRange(positionElement.containingFile, positionElement.containingFile.startOffset, positionElement.containingFile.endOffset)
        ReformatCodeProcessor(positionElement.containingFile, false).run()
    }
}
