/*
 * Builds Ktor test code for the IDE's test-generation actions by filling IntelliJ code templates
 * for test methods and test classes, and finds the Ktor Application module that serves a route so
 * the generated test can configure the server with it. The route lookup first moves from an
 * element to an enclosing routing call, then searches upward for the top-most Application
 * extension, either inline or as a modal progress task. A shared AtomicReference carries the
 * latest extension found by that search, and two caller-supplied callbacks turn the final element
 * into a result: one for a plain method and one for an embeddedServer block. Creating a test class
 * either reuses or repairs an existing file by editing its document, committing it and recursing,
 * or creates a new file and then inserts the Ktor imports. Finding a module for a method may also
 * rewrite user code in a write action, moving an embeddedServer block's statements into a new
 * module function.
 */
package io.ktor.ide.actions.test

import com.intellij.codeInsight.CodeInsightUtil
import com.intellij.ide.fileTemplates.FileTemplate
import com.intellij.ide.fileTemplates.FileTemplateDescriptor
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.ide.starters.shared.TextValidationFunction
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.endOffset
import com.intellij.psi.util.startOffset
import com.intellij.testIntegration.TestFramework
import com.intellij.testIntegration.TestIntegrationUtils

import io.ktor.ide.KtorStarterBundle
import io.ktor.ide.isApplication
import io.ktor.ide.isEmbeddedServerCallElement
import io.ktor.ide.isRoutingMethodCall
import io.ktor.ide.actions.calculateRouteMethodName
import io.ktor.ide.actions.camelCase
import io.ktor.ide.inspections.ExtractApplicationModuleDialog
import io.ktor.ide.inspections.ModuleMethodDescriptor

import java.io.IOException
import java.util.Properties
import java.util.concurrent.atomic.AtomicReference

import org.jetbrains.kotlin.psi.KtBlockExpression
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtLambdaArgument
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.getUastParentOfType
import org.jetbrains.uast.visitor.AbstractUastVisitor

/**
 * Holds only a companion object, so every member is called as TestActionsUtils.member without an
 * instance.
 */
class TestActionsUtils {
    companion object {
        /**
         * Template variable names set as properties; NAME carries the test method name in method
         * templates and the class name in class templates.
         */
        private const val KTOR_TEMPLATE_METHOD_NAME = "NAME"
        private const val KTOR_TEMPLATE_HTTP_METHOD = "HTTP_METHOD"
        private const val KTOR_TEMPLATE_ROUTE = "ROUTE"
        private const val KTOR_TEMPLATE_PACKAGE = "PACKAGE_NAME"
        private const val KTOR_TEMPLATE_BODY = "BODY"
        private const val KTOR_TEMPLATE_CONFIGURE_SERVER = "CONFIGURE_SERVER"

        /**
         * Imports added to test files for Ktor major versions below 2.
         */
        private const val KTOR_TEST_IMPORTS = """
import io.ktor.http.*
import io.ktor.server.testing.*
import kotlin.test.Test
"""

        /**
         * Imports added for Ktor 2 and above, where the client request and websocket packages take
         * the place of io.ktor.http.
         */
        private const val KTOR_TEST_IMPORTS_200 = """
import io.ktor.client.plugins.websocket.*
import io.ktor.client.request.*
import io.ktor.server.testing.*
import kotlin.test.Test
"""

        private val LOG = Logger.getInstance(TestActionsUtils::class.java)

        /**
         * Field validator: returns an error message when the text contains a slash, a single quote
         * or a double quote, and null (valid) otherwise, including for null text; for example
         * "get/users" is rejected and "getUsers" passes.
         */
        val CHECK_NO_SLASHES = TextValidationFunction { fieldText: String? ->
            if ((fieldText != null) && (fieldText.contains('/') || fieldText.contains("'") || fieldText.contains("\""))) {
                KtorStarterBundle.message("ktor.message.symbols.not.allowed.in.testfun", fieldText)
            } else {
                null
            }
        }

        // helpers

        fun createTestMethodText(
            descriptor: TestFramework?,
            project: Project,
            name: String,
            requestPath: String,
            requestMethod: String,
            ktorMajorVersion: Int,
            moduleMethod: ModuleMethodDescriptor?
        ): String {
            // The test framework is a precondition: a null descriptor fails here with a
            // NullPointerException before any template is read.
            val testMethodDescriptor = TestIntegrationUtils.MethodKind.TEST.getFileTemplateDescriptor(descriptor!!)
            val fileTemplate = FileTemplateManager
                .getInstance(project)
                .getCodeTemplate(testMethodDescriptor.fileName)
            // Whichever text the try produces, a literal ${BODY} placeholder is removed
            // afterwards, so the generated test method has an empty body.
            return try {
                val properties = FileTemplateManager
                    .getInstance(project)
                    .defaultProperties
                properties.setProperty(KTOR_TEMPLATE_METHOD_NAME, name)
                // Ktor 2 and above get a lowercase HTTP method, older versions a camel-cased one.
                properties.setProperty(
                    KTOR_TEMPLATE_HTTP_METHOD,
                    if (ktorMajorVersion >= 2) requestMethod.lowercase()
                    else camelCase(requestMethod)
                )
                properties.setProperty(KTOR_TEMPLATE_ROUTE, requestPath)
                // The test configures the server by calling the module, e.g. module(); without one
                // it configures nothing.
                properties.setProperty(KTOR_TEMPLATE_CONFIGURE_SERVER, moduleMethod?.let { "${it.methodName}()" } ?: "")
                fileTemplate.getText(properties)
            } catch (e: IOException) {
                // When substitution fails, the raw template text is used, so its variables stay
                // unreplaced apart from BODY.
                LOG.warn(e)
                fileTemplate.text
            }
                .replace("\${BODY}", "")
        }

        /**
         * Runs both searches without a modal dialog; returns null when no routing call encloses
         * the element, otherwise whatever the two application-config handlers make of the top-most
         * extension.
         */
        fun findKtorApplicationConfig(uElement: UElement): UElement? {
            val routingCall = findParentRoutingCall(uElement, false) ?: return null
            return findTopMostApplicationExtension(
                initialCall = routingCall,
                handleMethod = MethodAsApplicationConfig,
                handleEmbeddedServer = EmbeddedServerBlockAsApplicationConfig,
                modal = false
            )
        }

        internal const val MAX_DEPTH_APPLICATION_EXTENSION = 100

        private fun <ResultingMethod : Any> findTopMostApplicationExtension(
            initialCall: UCallExpression,
            handleMethod: (method: UMethod) -> ResultingMethod?,
            handleEmbeddedServer: (
                embeddedServerCall: KtCallExpression,
                embeddedServerBlock: KtBlockExpression,
                lastAppExtension: ResultingMethod?
            ) -> ResultingMethod?,
            appExtension: ResultingMethod? = null,
            modal: Boolean = true
        ): ResultingMethod? {
            // The search action writes the latest extension it meets into this reference, which
            // lets its progress be read back here after the search returns; it starts from the
            // caller's appExtension.
            val lastAppExtension = AtomicReference<ResultingMethod?>(appExtension)
            // Without source PSI there is no project to run the search in, so nothing is found.
            val project = initialCall.sourcePsi?.project ?: return null
            // The search may update lastAppExtension while walking up the calls
            val lastInvocation: UElement? = executeWithModalProgress(
                modal,
                project,
                KtorStarterBundle.message("ktor.searching.app.extension"),
                TopMostApplicationExtensionSearch(
                    initialCall,
                    lastAppExtension,
                    handleMethod
                )
            )

            // When the search ends on nothing or on something other than an embeddedServer call, a
            // method is offered to handleMethod, and a null answer falls back to the last
            // extension found; any other element returns the last extension directly.
            if (lastInvocation == null || !isEmbeddedServerCallElement(lastInvocation)) {
                val method = lastInvocation as? UMethod
                return if (method != null) {
                    handleMethod(method) ?: lastAppExtension.get()
                } else {
                    lastAppExtension.get()
                }
            }
            // Each step that unpacks the embeddedServer call down to its lambda body returns the
            // last found extension as soon as a piece is missing.
            val embeddedServerUCall = lastInvocation as? UCallExpression ?: return lastAppExtension.get()
            val embeddedServerKtCall = embeddedServerUCall.sourcePsi as? KtCallExpression ?: return lastAppExtension.get()
            // The last lambda argument is the trailing block, as in embeddedServer(Netty, port =
            // 8080) { ... }.
            val embeddedServerLambda = PsiTreeUtil.getChildrenOfTypeAsList(
                embeddedServerKtCall,
                KtLambdaArgument::class.java
            ).lastOrNull() ?: return lastAppExtension.get()
            val embeddedServerBlock = embeddedServerLambda.lambdaExpression?.bodyExpression ?: return lastAppExtension.get()
            // Null when the block holds zero statements or more than one, so only a block with
            // exactly one statement gets the routing check below.
            val singleCall = embeddedServerBlock.statements.singleOrNull()
            // A single call in the server block that is not a routing call keeps the last found extension.
            if (singleCall != null && singleCall is KtCallExpression) {
                if (!isRoutingMethodCall(singleCall.getUastParentOfType<UElement>()!!)) {
                    return lastAppExtension.get()
                }
            }

            // Every other shape, such as a block of several statements or a single routing call,
            // is left to the handler together with the last extension found.
            return handleEmbeddedServer(embeddedServerKtCall, embeddedServerBlock, lastAppExtension.get())
        }

        /**
         * When not modal, the action runs on the calling thread with a null indicator; otherwise
         * it is wrapped in a ModalProgressTask and run through ProgressManager, and either way its
         * return value is passed back.
         */
        private fun <T> executeWithModalProgress(
            modal: Boolean,
            project: Project,
            @NlsSafe message: String,
            action: (ProgressIndicator?) -> T
        ): T =
            if (modal) {
                ProgressManager.getInstance().run(ModalProgressTask(project, message, action))
            } else
                action(null)

        /**
         * Non-modal by default only when the caller says so; the search replaces the element in
         * the reference with the element it settles on.
         */
        private fun findParentRoutingCall(initialElement: UElement, modal: Boolean = true): UCallExpression? {
            val project = initialElement.sourcePsi?.project ?: return null
            val uElement = AtomicReference<UElement?>(initialElement)

            executeWithModalProgress(
                modal,
                project,
                KtorStarterBundle.message("ktor.searching.routing.call"),
                ParentRoutingCallSearch(uElement)
            )

            // With strict set to false, the element itself counts when it is already a call
            // expression; a null reference yields null.
            return uElement.get()?.getParentOfType(UCallExpression::class.java, false)
        }

        /**
         * Returns the test class named className in targetDirectory, creating the file from the
         * template, appending the class to an existing file, or replacing a bodiless class, then
         * looking again until a class with a body is found.
         */
        fun createTestClassFromCodeTemplate(
            className: String,
            fileTemplateDescriptor: FileTemplateDescriptor,
            targetDirectory: PsiDirectory,
            srcPackage: String,
            dstPackage: String,
            ktorMajorVersion: Int
        ): UClass? {
            val fileTemplate: FileTemplate = FileTemplateManager
                .getInstance(targetDirectory.project)
                .getCodeTemplate(fileTemplateDescriptor.fileName)
            // A new Properties object backed by the template defaults, so the setProperty calls
            // below add entries to it and leave the defaults object unchanged.
            val properties = Properties(
                FileTemplateManager
                    .getInstance(targetDirectory.project)
                    .defaultProperties
            )

            properties.setProperty(KTOR_TEMPLATE_METHOD_NAME, className)
            properties.setProperty("CLASS_NAME", className)
            properties.setProperty(KTOR_TEMPLATE_BODY, "")
            val testFilename = "$className.kt"
            val existingFile = targetDirectory.findFile(testFilename)
            if (existingFile != null) {
                // Template text inserted into an existing file is given an empty package name.
                properties.setProperty(KTOR_TEMPLATE_PACKAGE, "")

                // After deletion, findFile no longer finds the file, so the recursive call takes
                // the new-file path below.
                if (existingFile.children.size == 0) { // an empty file is recreated from the template
                    existingFile.delete()
                    return createTestClassFromCodeTemplate(
                        className,
                        fileTemplateDescriptor,
                        targetDirectory,
                        srcPackage,
                        dstPackage,
                        ktorMajorVersion
                    )
                }

                // Opens the file with the cursor on its first child; the returned editor is the
                // one whose document is edited below.
                val editor = CodeInsightUtil.positionCursor(targetDirectory.project, existingFile, existingFile.children.first())

                // Takes the first top-level child whose UAST class parent has exactly the
                // requested name.
                val existingClass = existingFile
                    .children
                    .mapNotNull { it.getUastParentOfType<UClass>() }
                    .firstOrNull { it.name == className }

                // The template is appended at the end of the file and the document committed so
                // the PSI sees the new class when the recursive call looks again.
                if (existingClass == null) {
                    editor!!.document.insertString(
                        existingFile.endOffset,
                        fileTemplate.getText(properties)
                    )
                    PsiDocumentManager.getInstance(targetDirectory.project).commitDocument(editor.document)
                    return createTestClassFromCodeTemplate(
                        className,
                        fileTemplateDescriptor,
                        targetDirectory,
                        srcPackage,
                        dstPackage,
                        ktorMajorVersion
                    )
                }
                val classPsi = existingClass.sourcePsi ?: return null

                // A class body is recognised by its PSI class name containing KtClassBody.
                val classBodyPsi = classPsi
                    .children
                    .firstOrNull { it.javaClass.name.contains("KtClassBody") }

                if (classBodyPsi == null) { // a class without a body is replaced by the template
                    editor!!.document.deleteString(
                        classPsi.startOffset,
                        classPsi.endOffset
                    )
                    editor.document.insertString(
                        classPsi.startOffset,
                        fileTemplate.getText(properties)
                    )
                    PsiDocumentManager.getInstance(targetDirectory.project).commitDocument(editor.document)
                    // Each recursive pass either returns or has just rewritten the file, so the
                    // next pass finds the class from the template.
                    return createTestClassFromCodeTemplate(
                        className,
                        fileTemplateDescriptor,
                        targetDirectory,
                        srcPackage,
                        dstPackage,
                        ktorMajorVersion
                    )
                }
                // An existing class with a body is returned as it is, and no imports are added on
                // this path.
                return existingClass
            }
            try {
                // An empty target package leaves PACKAGE_NAME empty.
                val packageName = if (dstPackage.isNotEmpty()) dstPackage else null
                properties.setProperty(KTOR_TEMPLATE_PACKAGE, packageName ?: "")
                val element = FileTemplateUtil.createFromTemplate(fileTemplate, testFilename, properties, targetDirectory)
                // The template may yield the class itself or the whole file; for a file, the first
                // top-level child with a UAST class parent is taken.
                val uClass = when (element) {
                    is PsiClass -> element.getUastParentOfType<UClass>()
                    is PsiFile -> @Suppress("LoopToCallChain")run {
                        var foundClass: UClass? = null
                        for (child in element.children) {
                            foundClass = child.getUastParentOfType<UClass>()
                            if (foundClass != null) break
                        }
                        foundClass
                    }
                    else -> null
                }
                val psiClass = uClass?.sourcePsi
                if (psiClass != null) {
                    // Navigate to the created class
                    val editor = CodeInsightUtil.positionCursor(targetDirectory.project, element.containingFile, psiClass)
                    // The source package is imported only when the test goes to a different
                    // package than the source.
                    fixImports(
                        element.containingFile,
                        editor!!,
                        targetDirectory.project,
                        if (srcPackage != dstPackage) srcPackage else null,
                        ktorMajorVersion
                    )
                }

                // A failed creation is logged and the method returns null; a cancellation goes on up.
                return uClass
            } catch (e: ProcessCanceledException) {
                throw e
            } catch (e: Exception) {
                LOG.warn(e)
            }

            // Reached only after a logged exception.
            return null
        }

        /**
         * The first top-level child whose PSI class name contains Import is taken as the import
         * list; without one, nothing is inserted.
         */
        private fun fixImports(file: PsiFile, editor: Editor, project: Project, srcPackage: String?, ktorMajorVersion: Int) {
            val importList = file.children.firstOrNull { it.javaClass.name.contains("Import") } ?: return

            val offset = importList.endOffset
            // The Ktor imports are inserted right after the existing imports, with the set chosen
            // by major version (2 and above versus older); a test in another package than the
            // source imports the source package, where the module is.
            editor.document.insertString(
                offset,
                (if (ktorMajorVersion >= 2) KTOR_TEST_IMPORTS_200 else KTOR_TEST_IMPORTS) +
                    (srcPackage?.takeIf { it.isNotEmpty() }?.let { "import $it.*\n" } ?: "")
            )

            // Committed so that the PSI matches the text just inserted.
            PsiDocumentManager
                .getInstance(project)
                .commitDocument(editor.document)
        }

        /**
         * The Application module that reaches the method's routes: the top-most Application
         * extension found walking out from the method's first call. Routes written straight in an
         * embeddedServer {} block with no module are moved, once the dialog is confirmed, into a
         * new fun Application.<name>() that the block then calls. Null on Cancel or when nothing
         * is found.
         */
        fun findApplicationModuleExtension(uMethod: UMethod, dialog: ExtractApplicationModuleDialog): ModuleMethodDescriptor? {
            // Only the first call met in the body is kept; later calls leave initialCall
            // unchanged, and a body with no calls makes the method return null.
            var initialCall: UCallExpression? = null
            uMethod.uastBody?.accept(object : AbstractUastVisitor() {
                override fun visitCallExpression(node: UCallExpression): Boolean {
                    if (initialCall == null) initialCall = node
                    return true
                }
            })
            // This search uses the default modal mode; a method counts as a module only when its
            // first UAST parameter type passes isApplication, and the dialog is offered only when
            // no extension was found before the embeddedServer block.
            return findTopMostApplicationExtension(
                initialCall = initialCall ?: return null,
                handleMethod = { method ->
                    method.takeIf { it.uastParameters.firstOrNull()?.type.isApplication() }?.let(ModuleMethodDescriptor::fromUMethod)
                },
                handleEmbeddedServer = { _, embeddedServerBlock, lastAppExtension ->
                    lastAppExtension ?: extractApplicationModule(embeddedServerBlock, dialog)
                }
            )
        }

        /**
         * A cancelled dialog returns null and changes nothing.
         */
        private fun extractApplicationModule(block: KtBlockExpression, dialog: ExtractApplicationModuleDialog): ModuleMethodDescriptor? {
            if (!dialog.showAndGet()) return null
            val name = dialog.moduleName
            val file = block.containingFile as KtFile
            val factory = KtPsiFactory(file.project)
            // Statements are read before the write action so their text can be copied into the new
            // function before they are deleted.
            val statements = block.statements
            // For a block holding install(X) and routing { }, with the name module, the file gets
            // fun Application.module() { install(X) routing { } } at its end, and the block is
            // left with module().
            return ApplicationManager.getApplication().runWriteAction(Computable {
                file.add(factory.createNewLine(1))
                file.add(factory.createFunction("fun Application.$name() {\n${statements.joinToString("\n") { it.text }}\n}"))
                file.add(factory.createNewLine(1))
                statements.drop(1).forEach { it.delete() }
                // With an empty block the new function is empty and nothing is replaced, but the
                // descriptor is still returned.
                statements.firstOrNull()?.replace(factory.createExpression("$name()"))
                // The descriptor pairs the chosen name with the package of the file that now holds
                // the function.
                ModuleMethodDescriptor(name, file.packageName)
            })
        }

        /**
         * Prefixes test to the name that calculateRouteMethodName gives for the route and method,
         * called with its flag set to true.
         */
        fun calculateTestName(route: String, methodName: String): String {
            return "test${calculateRouteMethodName(route, methodName, true)}"
        }
    }
}
