package io.ktor.ide.actions.test.route

import com.intellij.buildsystem.model.unified.UnifiedDependency
import com.intellij.codeInsight.CodeInsightBundle
import com.intellij.codeInsight.CodeInsightUtil
import com.intellij.codeInsight.actions.OptimizeImportsProcessor
import com.intellij.codeInsight.actions.ReformatCodeProcessor
import com.intellij.externalSystem.DependencyModifierService
import com.intellij.ide.fileTemplates.FileTemplateDescriptor
import com.intellij.ide.util.PropertiesComponent
import com.intellij.java.JavaBundle
import com.intellij.microservices.url.UrlConstants
import com.intellij.microservices.url.UrlResolveRequest
import com.intellij.microservices.url.inlay.UrlPathInlayAction
import com.intellij.microservices.url.inlay.UrlPathInlayHint
import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.microservices.utils.MicroservicesUsageCollector
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.externalSystem.autoimport.ProjectRefreshAction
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
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiPackage
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.impl.source.PostprocessReformattingAspect
import com.intellij.psi.util.endOffset
import com.intellij.psi.util.startOffset
import com.intellij.testIntegration.TestFramework
import com.intellij.testIntegration.TestIntegrationUtils
import com.intellij.testIntegration.createTest.CreateTestAction
import com.intellij.testIntegration.createTest.CreateTestUtils
import com.intellij.util.IncorrectOperationException

import io.ktor.ide.KtorFusCollectors
import io.ktor.ide.KtorStarterBundle
import io.ktor.ide.KtorStarterIcons
import io.ktor.ide.KtorUrlMapping
import io.ktor.ide.RequestMethod
import io.ktor.ide.actions.test.KtorMultiRouteTestDialog
import io.ktor.ide.actions.test.KtorMultiRouteTestGenerator
import io.ktor.ide.actions.test.KtorTestFramework
import io.ktor.ide.actions.test.TestActionsUtils
import io.ktor.ide.actions.test.TestGenerationSource
import io.ktor.ide.actions.test.TestGenerationTarget
import io.ktor.ide.getFullPresentation
import io.ktor.ide.getKtorServerVersion
import io.ktor.ide.hasKtorServerLibrary
import io.ktor.ide.inspections.ModuleMethodDescriptor
import io.ktor.ide.uniqueAndSorted
import io.ktor.ide.updates.migration.step.depToString
import io.ktor.ide.updates.migration.step.stringToDep

import java.awt.event.MouseEvent
import java.util.Locale

import javax.swing.Icon

import org.jetbrains.kotlin.idea.base.facet.isMultiPlatformModule
import org.jetbrains.kotlin.idea.base.util.isGradleModule
import org.jetbrains.kotlin.idea.base.util.isMavenModule
import org.jetbrains.kotlin.idea.base.util.module
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UFile
import org.jetbrains.uast.getUastParentOfType

/**
 * Subclasses supply only the two dialogs; the rest of the generation flow is shared and private to
 * this class.
 */
abstract class GenerateRouteTestAction : UrlPathInlayAction {

    /**
     * Key in the project-level PropertiesComponent; once set to true, the "no test roots" prompt
     * is not shown again for that project.
     */
    private val CREATE_KTOR_TEST_IN_THE_SAME_ROOT = "create.ktor.test.in.the.same.root"
    /**
     * generateTest searches the edited document for this exact text to place the caret; if the
     * generated method text lacks it, generation reports failure even though the method was
     * already inserted.
     */
    private val TODO_BODY = "TODO(\"Please write your test here\")"

    /**
     * Artifact used when the Ktor major version is below 2; from major version 2 on, the -jvm
     * artifact below is used.
     */
    private val KTOR_DEPENDENCY_STRING = "io.ktor:ktor-server-test-host"
    private val KTOR_DEPENDENCY_STRING_200 = "io.ktor:ktor-server-test-host-jvm"
    private val KOTLIN_DEPENDENCY_STRING = "org.jetbrains.kotlin:kotlin-test-junit"

    override fun getIcon(): Icon = KtorStarterIcons.Ktor

    override fun getName(): String = KtorStarterBundle.message("ktor.generate.route.test.action")

    /**
     * Called by generateSingleTest with the full route presentation and a capitalized method name
     * such as "Get"; its testName is read only after showAndGet returns true.
     */
    abstract fun createTestDialog(project: Project, route: String, methodName: String): KtorRouteTestDialog

    /**
     * Reached only through the anonymous KtorMultiRouteTestGenerator in generateMultipleTests,
     * which forwards its createDialog calls here.
     */
    abstract fun createMultiRouteTestDialog(
        project: Project,
        moduleName: String,
        mappings: List<KtorUrlMapping>,
        srcPackage: PsiPackage?
    ): KtorMultiRouteTestDialog

    /**
     * An empty scheme list gives false, because the explicit isNotEmpty check guards against `all`
     * being true for an empty list; a mix such as http plus ftp also gives false.
     */
    override fun isAvailable(file: PsiFile, urlPathInlayHint: UrlPathInlayHint): Boolean {
        val urlPathContext: UrlPathContext = urlPathInlayHint.context
        val isHttp = urlPathContext.schemes.isNotEmpty() && urlPathContext.schemes.all {
            it in UrlConstants.HTTP_SCHEMES || it in UrlConstants.WS_SCHEMES
        }
        return isHttp && file.module.hasKtorServerLibrary()
    }

    override fun actionPerformed(
        file: PsiFile,
        editor: Editor,
        urlPathContext: UrlPathContext,
        mouseEvent: MouseEvent
    ) {
        // The element is taken at the caret offset, not at the mouse position; with no element
        // there, nothing happens and no usage event is logged.
        val element = file.findElementAt(editor.caretModel.offset) ?: return
        MicroservicesUsageCollector.URL_INLAY_ACTION_TRIGGERED_EVENT.log(file.project, "generate_test")
        invoke(editor, element, urlPathContext)
    }

    internal fun invoke(editor: Editor, element: PsiElement, urlPathContext: UrlPathContext) {
        // Elements outside any module are ignored silently.
        val module = ModuleUtilCore.findModuleForPsiElement(element) ?: return

        generateTestFromUrlPathContext(editor, element, module, urlPathContext)
    }

    private fun getMethods(urlPathContext: UrlPathContext): List<String> {
        return urlPathContext.methods
    }

    private fun generateTestFromUrlPathContext(editor: Editor, element: PsiElement, module: Module, urlPathContext: UrlPathContext) {
        val srcDir = element.containingFile.containingDirectory
        val srcPackage = JavaDirectoryService.getInstance().getPackage(srcDir)

        val propertiesComponent = PropertiesComponent.getInstance(module.project)

        // Tests may go into a different module than the source, so the test roots are computed for
        // the suggested test module.
        val testModule = CreateTestAction.suggestModuleForTests(module.project, module)
        val testRootUrls = CreateTestUtils.computeTestRoots(testModule)

        // The prompt appears only when the test module has neither test roots nor suitable test
        // root URLs and the user has not agreed before; Cancel aborts the whole action, while OK
        // is remembered for later runs.
        if (testRootUrls.isEmpty() && CreateTestUtils.computeSuitableTestRootUrls(testModule)
                .isEmpty() && !propertiesComponent.getBoolean(CREATE_KTOR_TEST_IN_THE_SAME_ROOT)
        ) {
            if (Messages.showOkCancelDialog(
                    module.project,
                    JavaBundle.message("dialog.message.create.test.in.the.same.source.root"),
                    JavaBundle.message("dialog.title.no.test.roots.found"),
                    Messages.getQuestionIcon()
                ) != Messages.OK
            ) {
                return
            }

            propertiesComponent.setValue(CREATE_KTOR_TEST_IN_THE_SAME_ROOT, true)
        }

        // Duplicates are detected by the (method, path) pair, so two GET requests to the same path
        // become one, while GET and POST to that path stay separate.
        val requests = urlPathContext.resolveRequests
            .distinctBy { it.method to it.path }

        // Exactly one request opens the single-route dialog; zero or several go to the multi-route
        // path, where success means that at least one test was generated.
        val isTestGenerationSuccessful = if (requests.size == 1) {
            generateSingleTest(element, module, srcPackage, requests.single())
        } else {
            generateMultipleTests(editor, element, module, srcPackage, requests) != 0
        }

        // The usage event is logged only when at least one test was written.
        if (isTestGenerationSuccessful) {
            KtorFusCollectors.KTOR_FUS_EVENT_TEST_GENERATED.log(
                TestGenerationSource.ACTION,
                TestGenerationTarget.ROUTE
            )
        }
    }

    private fun generateSingleTest(
        element: PsiElement,
        module: Module,
        srcPackage: PsiPackage?,
        request: UrlResolveRequest
    ): Boolean {
        // A request without an HTTP method ends here, before any dialog is shown.
        val method = request.method ?: return false
        // Only the first character keeps its case, so "POST" becomes "Post" and "websocket" stays
        // "websocket".
        val methodName = method[0] + method.drop(1).lowercase(Locale.getDefault())
        val route = request.path.getFullPresentation()

        val dialog: KtorRouteTestDialog = createTestDialog(module.project, route, methodName)

        if (!dialog.showAndGet()) return false

        var testIsGenerated = false

        CommandProcessor.getInstance().executeCommand(element.project, {
            val testName = dialog.testName
            // Names that match the identifier pattern are used as they are; anything else, such as
            // "get users" or "_x", is wrapped in backticks so that it stays a valid Kotlin
            // function name.
            val finalTestName = if (Regex("[a-zA-Z]([a-zA-Z0-9_])*").matches(testName)) dialog.testName else "`" + dialog.testName + "`"

            // The short name of the enclosing class is used, or otherwise the file name without
            // extension; for example, com.example.Routes gives Routes and therefore RoutesTest. If
            // there is no enclosing UFile, the !! throws.
            val className = element.getUastParentOfType<UClass>()?.qualifiedName?.let { StringUtil.getShortName(it) }
                ?: element.getUastParentOfType<UFile>()!!.sourcePsi.virtualFile.nameWithoutExtension

            val testClassName = "${className}Test"
            // The test goes into the same package as the source; a missing package becomes the
            // default (empty) package.
            val srcPkg = srcPackage?.qualifiedName ?: ""

            // The result is assigned inside the command lambda and returned after executeCommand,
            // so the caller sees whatever the command produced.
            testIsGenerated = generateTestForRoute(
                testClassName,
                finalTestName,
                module,
                srcPkg,
                srcPkg,
                request.path.getFullPresentation(),
                request.method ?: "GET",
                true
            )
        }, CodeInsightBundle.message("intention.create.test"), this)

        return testIsGenerated
    }

    private fun generateMultipleTests(
        editor: Editor,
        element: PsiElement,
        module: Module,
        srcPackage: PsiPackage?,
        requests: List<UrlResolveRequest>
    ): Int {
        // This anonymous generator gives the generator access to this action and sends its dialog
        // creation back to the subclass's createMultiRouteTestDialog.
        val multiRouteGenerator = object : KtorMultiRouteTestGenerator() {
            override val routeAction = this@GenerateRouteTestAction

            override fun createDialog(
                project: Project,
                moduleName: String,
                mappings: List<KtorUrlMapping>,
                srcPackage: PsiPackage?
            ): KtorMultiRouteTestDialog {
                return this@GenerateRouteTestAction.createMultiRouteTestDialog(
                    project,
                    moduleName,
                    mappings,
                    srcPackage
                )
            }
        }

        // Requests whose method RequestMethod.of cannot map are dropped instead of failing; the
        // remaining mappings are deduplicated and sorted, and every mapping navigates to the
        // clicked element.
        val mappings = requests.mapNotNull { request ->
            KtorUrlMapping(
                urlPath = request.path,
                requestMethod = RequestMethod.of(request.method) ?: return@mapNotNull null,
                navigationTargetElement = element
            )
        }.uniqueAndSorted()

        // Uses the same class-name rule as generateSingleTest, but it is computed before the
        // command starts.
        val className = element.getUastParentOfType<UClass>()?.qualifiedName?.let { StringUtil.getShortName(it) }
            ?: element.getUastParentOfType<UFile>()!!.sourcePsi.virtualFile.nameWithoutExtension

        // The generator's count is returned as it is; the caller treats 0 as failure.
        var generatedTestsCount = 0

        CommandProcessor.getInstance().executeCommand(module.project, {
            generatedTestsCount = multiRouteGenerator.generateRouteTests(
                module,
                editor,
                mappings,
                className,
                srcPackage,
                null
            )
        }, CodeInsightBundle.message("intention.create.test"), this)

        return generatedTestsCount
    }

    /**
     * Runs inside the write action and postponed formatting set up by generateTestForRoute; it
     * returns false at the first step that fails, and steps that already succeeded are not undone.
     */
    private fun generateTest(
        testClassName: String,
        fileTemplateDescriptor: FileTemplateDescriptor,
        targetDirectory: PsiDirectory,
        module: Module,
        framework: TestFramework,
        testName: String,
        requestPath: String,
        requestMethodName: String,
        srcPackage: String,
        dstPackage: String,
        optimizeImports: Boolean,
        moduleMethod: ModuleMethodDescriptor?
    ): Boolean {
        val ktorVersion = module.getKtorServerVersion()
        // When no Ktor server version is detected, major version 1 is assumed, both for the
        // template and for choosing the dependency.
        val ktorMajorVersion = ktorVersion?.major ?: 1

        // If the class cannot be created from the template, the method returns false before
        // anything else is done.
        val targetClass = TestActionsUtils.createTestClassFromCodeTemplate(
            testClassName,
            fileTemplateDescriptor,
            targetDirectory,
            srcPackage,
            dstPackage,
            ktorMajorVersion
        ) ?: return false
        val file = targetClass.containingFile
        val editor = CodeInsightUtil.positionCursorAtLBrace(module.project, file, targetClass)
        val existingNames =
            targetClass.methods.mapTo(HashSet()) { it.name }

        var methodName = testName
        var i = 0
        // A name that is already taken gets a counter suffix: if "testGet" and "testGet0" exist,
        // "testGet1" is used.
        while (methodName in existingNames) methodName = testName + i++

        val methodText =
            TestActionsUtils.createTestMethodText(
                framework,
                module.project,
                methodName, requestPath, requestMethodName, ktorMajorVersion, moduleMethod
            )

        val factory = JVMElementFactories.getFactory(targetClass.language, targetClass.project)

        val prefix = try {
            val method = factory?.createMethodFromText(methodText, targetClass)
            method?.name ?: ""
        } catch (e: IncorrectOperationException) {
            ""
        }
        targetClass.methods.forEach {
            existingNames.add(StringUtil.decapitalize(StringUtil.trimStart(it.name, prefix)))
        }

        // If insertion fails (no source PSI for the class), the method stops before the caret is
        // moved or dependencies are added.
        if (!generateMethod(templateText = methodText, targetClass = targetClass, editor = editor)) {
            return false
        }

        val text = editor.document.text
        val bodyIndex = text.lastIndexOf(TODO_BODY)
        if (bodyIndex == -1) return false

        editor.caretModel.currentCaret.moveToOffset(bodyIndex)
        editor.caretModel.currentCaret.setSelection(bodyIndex, bodyIndex + TODO_BODY.length)
        editor.scrollingModel.scrollToCaret(ScrollType.RELATIVE)

        installTestDependenciesIfAbsent(module, ktorMajorVersion)

        // Import optimization is optional; the single-route path always passes true.
        if (optimizeImports) OptimizeImportsProcessor(module.project, file).run()
        return true
    }

    private fun installTestDependenciesIfAbsent(module: Module, ktorMajorVersion: Int) {
        if (module.isMultiPlatformModule) return // do not install dependencies automatically for multiplatform modules

        // The list is empty when no Ktor server version is detected, so nothing is added;
        // otherwise test-host is pinned to the server's version.
        val testDependencies = listOfNotNull(
            module.getKtorServerVersion()?.let {
                val dependency = if (ktorMajorVersion >= 2) KTOR_DEPENDENCY_STRING_200 else KTOR_DEPENDENCY_STRING
                stringToDep(dependency, it.toString())
            }
        )

        val dependencyModifierService = DependencyModifierService.getInstance(module.project)

        // Declared and wanted dependencies are compared by their string form, so a dependency that
        // is already declared with the same coordinates is not added twice.
        val dependencies = dependencyModifierService.declaredDependencies(module)
            .map { dependency -> depToString(dependency.coordinates) }

        // Gradle modules get testImplementation and Maven modules get test; any other build system
        // leaves the module unchanged.
        val testScope = when {
            module.isGradleModule() -> "testImplementation"
            module.isMavenModule() -> "test"
            else -> return
        }

        var anyDependenciesInstalled = false
        testDependencies
            .filterNot { depToString(it) in dependencies }
            .forEach {
                dependencyModifierService.addDependency(module, UnifiedDependency(it, testScope))
                anyDependenciesInstalled = true
            }

        // The build model is refreshed only when at least one dependency was actually added.
        if (anyDependenciesInstalled) ProjectRefreshAction.Manager.refreshProject(module.project)
    }

    private fun generateMethod(
        templateText: String,
        targetClass: UClass,
        editor: Editor
    ): Boolean {
        // A class without source PSI cannot be edited through the document, so false is returned.
        val psiTargetClass = (targetClass.sourcePsi) ?: return false
        val documentManager = PsiDocumentManager.getInstance(psiTargetClass.project)
        // make sure that a template text is inserted right before the class terminator
        val endPosition = psiTargetClass.endOffset - 1

        editor.document.insertString(endPosition, templateText)
        // The document is committed so that the PSI includes the inserted text before the file is
        // reformatted.
        documentManager.commitDocument(editor.document)

        val codeStyleManager = CodeStyleManager.getInstance(psiTargetClass.project)
        val containingFile = psiTargetClass.containingFile

        // The whole file is reformatted and then reformatted again through ReformatCodeProcessor;
        // once the text is inserted, the method always returns true.
        codeStyleManager.reformatRange(
            containingFile,
            containingFile.startOffset,
            containingFile.endOffset
        )

        ReformatCodeProcessor(psiTargetClass.containingFile, false).run()
        return true
    }

    /**
     * Shared entry point that also takes an optional module method descriptor, passed on to the
     * method template; it returns false if no target directory is chosen or if generateTest fails.
     */
    internal fun generateTestForRoute(
        testClassName: String,
        testName: String,
        module: Module,
        srcPackage: String,
        dstPackage: String,
        requestPath: String,
        requestMethod: String,
        optimizeImports: Boolean,
        moduleMethod: ModuleMethodDescriptor? = null
    ): Boolean {
        // Only the exact string "WEBSOCKET" selects the WebSocket protocol; every other method,
        // including a lowercase "websocket", produces an HTTP test.
        val protocol = if (requestMethod == "WEBSOCKET") {
            KtorTestFramework.Protocol.WEB_SOCKET
        } else {
            KtorTestFramework.Protocol.HTTP
        }

        val ktorVersion = module.getKtorServerVersion()
        val ktorMajorVersion = ktorVersion?.major ?: 1

        val framework = KtorTestFramework(protocol, ktorMajorVersion)

        // If no target directory is chosen, the method returns false and nothing is written.
        val targetDirectory = CreateTestUtils.selectTargetDirectory(
            dstPackage,
            module.project,
            module
        ) ?: return false

        val fileTemplateDescriptor = TestIntegrationUtils.MethodKind.TEST_CLASS.getFileTemplateDescriptor(framework)
        var isGenerated = false

        // The PSI changes need a write action, and reformatting is postponed until the whole
        // generation finishes; isGenerated carries the result out of the nested runnables.
        PostprocessReformattingAspect.getInstance(module.project).postponeFormattingInside(Runnable {
            ApplicationManager.getApplication().runWriteAction(Runnable {
                isGenerated = generateTest(
                    testClassName,
                    fileTemplateDescriptor,
                    targetDirectory,
                    module,
                    framework,
                    testName,
                    requestPath,
                    requestMethod,
                    srcPackage,
                    dstPackage,
                    optimizeImports,
                    moduleMethod
                )
            })
        })

        return isGenerated
    }
}
