/*
 * Supports IDE actions that generate Ktor tests. It finds test source roots, picks or creates the
 * package directory for a test, and builds or repairs a test class file from a code template. It
 * also builds a live template for a test method that targets a resolved URL request.
 * selectTargetDirectory draws on computeTestRoots, computeSuitableTestRootUrls and
 * chooseDefaultDirectory, which all read module roots. createTestMethodTemplate fills template
 * properties from the request and calls findApplicationExtension to name the function that
 * configures routing. All helpers are stateless companion functions that share only the template
 * property keys and the logger.
 */
package io.ktor.ide.actions

import com.intellij.codeInsight.CodeInsightBundle
import com.intellij.codeInsight.CodeInsightUtil
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.impl.ConstantNode
import com.intellij.ide.fileTemplates.FileTemplateDescriptor
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.microservices.url.UrlResolveRequest
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.JavaProjectRootsUtil
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.SourceFolder
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiPackage
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.refactoring.PackageWrapper
import com.intellij.refactoring.move.moveClassesOrPackages.MoveClassesOrPackagesUtil
import com.intellij.refactoring.suggested.endOffset
import com.intellij.refactoring.suggested.startOffset
import com.intellij.refactoring.util.RefactoringUtil
import com.intellij.testIntegration.TestFramework
import com.intellij.testIntegration.TestIntegrationUtils
import com.intellij.util.containers.ContainerUtil
import io.ktor.ide.isRouteExtensionMethod
import io.ktor.ide.isRoutingMethodCall
import java.io.IOException
import java.util.Locale
import java.util.Properties
import org.jetbrains.jps.model.java.JavaSourceRootType
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.getUCallExpression
import org.jetbrains.uast.getUastParentOfType
import org.jetbrains.uast.toUElement
import org.jetbrains.uast.withContainingElements

/**
 * Instances hold nothing; every helper lives in the companion object and is called through the
 * class name.
 */
internal class TestActionsUtils {
    companion object {

        /**
         * Returns the URLs of the module's test source folders, excluding generated ones
         */
        fun computeSuitableTestRootUrls(module: Module): List<String> {
            // URLs keep the order of the module's content entries, and the folder order within
            // each entry.
            return suitableTestSourceFolders(module).map { it.url }.toList()
        }

        /**
         * The sequence is lazy and is rebuilt on every call, so callers always read the module's
         * current roots; folders marked as generated sources are dropped.
         */
        private fun suitableTestSourceFolders(module: Module): Sequence<SourceFolder> {
            return ModuleRootManager.getInstance(module).contentEntries
                .asSequence()
                .flatMap { it.getSourceFolders(JavaSourceRootType.TEST_SOURCE).asSequence() }
                .filterNot { JavaProjectRootsUtil.isForGeneratedSources(it) }
        }

        /**
         * Builds a template of a test method
         */
        fun createTestMethodTemplate(
            descriptor: TestFramework?,
            project: Project,
            name: String,
            request: UrlResolveRequest,
            element: PsiElement
        ): Template? {
            var elementText = name
            // descriptor is asserted non-null; the TEST method kind selects which code template
            // name the framework supplies.
            val templateDesc = TestIntegrationUtils.MethodKind.TEST.getFileTemplateDescriptor(descriptor!!)
            val templateName = templateDesc.fileName
            val fileTemplate = FileTemplateManager.getInstance(project).getCodeTemplate(templateName)
            // Starts as an empty template that the placeholder loop below fills segment by
            // segment.
            val template = TemplateManager.getInstance(project).createTemplate("", "")
            var text: String = try {
                val properties = FileTemplateManager.getInstance(project).defaultProperties
                properties.setProperty(KTOR_TEMPLATE_METHOD_NAME, elementText)
                // Uses GET when the request carries no method, then normalizes the case through
                // camelCase, so POST becomes Post.
                properties.setProperty(KTOR_TEMPLATE_HTTP_METHOD, camelCase(request.method ?: "GET"))
                properties.setProperty(KTOR_TEMPLATE_ROUTE, request.path.presentation)
                // Walks from the element's UAST parent to the function that sets up routing and
                // appends call parentheses, so a function named module yields module().
                val applicationExt = element.getUastParentOfType<UElement>()?.let { findApplicationExtension(it)?.name?.plus("()") }
                properties.setProperty(KTOR_TEMPLATE_CONFIGURE_ROUTING, applicationExt ?: "")
                fileTemplate.getText(properties)
            } catch (e: IOException) {
                LOG.warn(e)
                fileTemplate.text
            }
            val defBodyPlaceHolder = "\${$KTOR_TEMPLATE_BODY}\n"
            // Drops the body placeholder together with its newline, so no blank line is left where
            // a body would go.
            text = StringUtil.replace(text, defBodyPlaceHolder, "")
            // Splits the text at each literal name placeholder that remains: the text between
            // placeholders becomes plain segments and each placeholder becomes the "name"
            // variable. If none remains, the whole text becomes one segment after the loop.
            var i = 0
            while (true) {
                val namePlaceholder = "\${$KTOR_TEMPLATE_METHOD_NAME}"
                val index = text.indexOf(namePlaceholder, i)
                if (index == -1) break
                template.addTextSegment(text.substring(i, index))
                // Capitalizes when the placeholder is glued to preceding text. For "fun
                // test${NAME}()" with name getUsers, the character before is 't', so the name
                // becomes GetUsers. The mutated value carries into later occurrences unless one is
                // preceded by whitespace.
                elementText =
                    if (index > 0 && !Character.isWhitespace(text[index - 1])) StringUtil.capitalize(elementText) else StringUtil.decapitalize(
                            elementText
                        )
                // i is 0 only on the first match, so the variable and its default value are
                // defined once. Later matches reuse it, so editing one occurrence updates all of
                // them.
                if (i == 0) {
                    val nameExpr = ConstantNode(elementText)
                    template.addVariable("name", nameExpr, nameExpr, false)
                } else {
                    template.addVariableSegment("name")
                }
                // Resumes the search just past the placeholder so the same match is not found
                // again.
                i = index + namePlaceholder.length
            }
            // Appends whatever follows the last placeholder; without this the tail of the method
            // text would be lost.
            template.addTextSegment(text.substring(i))
            // Lets the editor indent, reformat and shorten qualified names when the template is
            // inserted.
            template.isToIndent = true
            template.isToReformat = true
            template.isToShortenLongNames = true
            return template
        }

        private fun camelCase(it: String): String {
            // Uppercases the first character and lowercases the rest in the default locale: "get"
            // and "GET" both give Get.
            return "${it[0].uppercaseChar()}${it.substring(1).lowercase(Locale.getDefault())}"
        }

        /**
         * Finds the extension function method where the request is defined
         */
        fun findApplicationExtension(uElement: UElement): UMethod? {
            // withContainingElements starts with the element itself and walks outward, so the
            // nearest route extension or routing call wins.
            val extensionMethod = uElement.withContainingElements.firstOrNull {
                isRouteExtensionMethod(it) || isRoutingMethodCall(it)
            } ?: return null
            return if (isRouteExtensionMethod(extensionMethod)) {
                // For a route extension function, searches its project-wide references, converts
                // each call site to a UAST call and recurses from there. Routes nested across
                // several extension functions are followed up to the function containing the
                // routing call, and the first result is taken.
                extensionMethod.sourcePsi?.let { el ->
                    ReferencesSearch.search(el, GlobalSearchScope.projectScope(el.project))?.mapNotNull { ref ->
                        ref.element.toUElement()?.getUCallExpression()
                    }?.asSequence()?.mapNotNull {
                        findApplicationExtension(it)
                    }?.firstOrNull()
                }
            } else if (isRoutingMethodCall(extensionMethod)) {
                // For a routing call, the answer is the method that encloses it.
                extensionMethod.getParentOfType<UMethod>(true)
            } else null
        }

        /**
         * Picks a default directory: a non-generated test source root of the module, otherwise a root
         * containing one of the given directories, otherwise a test source root of a dependent module
         */
        @Suppress("CanBeVal")
        fun chooseDefaultDirectory(
            project: Project,
            srcModule: Module,
            directories: Array<PsiDirectory>,
            roots: List<VirtualFile>,
        ): PsiDirectory? {
            val dirs = mutableListOf<PsiDirectory>()
            val psiManager = PsiManager.getInstance(project)
            // Collects the PSI directories of the module's test source roots; roots without a PSI
            // directory are skipped.
            for (root in ModuleRootManager.getInstance(srcModule).getSourceRoots(JavaSourceRootType.TEST_SOURCE)) {
                val dir = psiManager.findDirectory(root)
                if (dir != null) dirs.add(dir)
            }
            if (!dirs.isEmpty()) {
                for (dir in dirs) {
                    val dirName = dir.virtualFile.path
                    // Paths containing "generated" are passed over; if every root matches, the
                    // first one is returned below.
                    if (dirName.contains("generated")) continue
                    return dir
                }
                return dirs[0]
            }
            // With no test roots in the module, returns the first given root that contains one of
            // the package directories.
            for (dir in directories) {
                val file = dir.virtualFile
                for (root in roots) {
                    if (VfsUtilCore.isAncestor(root, file, false)) {
                        val rootDir = psiManager.findDirectory(root)
                        if (rootDir != null) return rootDir
                    }
                }
            }
            // The last resort is the first test source root of any module that depends on
            // srcModule, or null when there is none.
            return ModuleManager.getInstance(project).getModuleDependentModules(srcModule).stream()
                    .flatMap { module: Module ->
                        ModuleRootManager.getInstance(module).getSourceRoots(JavaSourceRootType.TEST_SOURCE).stream()
                    }
                    .map { psiManager.findDirectory(it) }
                    .findFirst().orElse(null)
        }

        /**
         * Creates the test class from the code template, or reuses and repairs an existing file of the same name
         */
        fun createTestClassFromCodeTemplate(
            className: String,
            fileTemplateDescriptor: FileTemplateDescriptor,
            targetDirectory: PsiDirectory,
            srcPackage: PsiPackage?
        ): UClass? {
            val templateName = fileTemplateDescriptor.fileName
            val template = FileTemplateManager.getInstance(targetDirectory.project).getCodeTemplate(templateName)
            val allProperties = FileTemplateManager.getInstance(targetDirectory.project).defaultProperties
            // The defaults are wrapped rather than modified, so setting properties here leaves the
            // shared default properties untouched.
            val properties = Properties(allProperties)
            properties.setProperty(KTOR_TEMPLATE_METHOD_NAME, className)
            properties.setProperty("CLASS_NAME", className)
            properties.setProperty("BODY", "")
            val fileName = "$className.kt"
            // An existing file with the class name is reused and repaired instead of being created
            // again.
            val prevFile = targetDirectory.findFile(fileName)
            if (prevFile != null) {
                val prevElements = prevFile.children
                // The package prefix is blanked because template text inserted into an existing
                // file must not add a second package statement.
                properties.setProperty(KTOR_TEMPLATE_PACKAGE, "")
                // A file with no PSI children is deleted, and the call recurses to take the
                // new-file branch.
                if (prevElements.isEmpty()) {
                    prevFile.delete()
                    return createTestClassFromCodeTemplate(
                        className,
                        fileTemplateDescriptor,
                        targetDirectory,
                        srcPackage
                    )
                }
                // Opens the file in an editor at its first element; the editor's document is what
                // the branches below edit.
                val editor = CodeInsightUtil.positionCursor(
                        targetDirectory.project,
                        prevFile,
                        prevElements.first()
                )
                // Looks for a class among the file's children whose name equals className.
                val clazz = prevFile.children.mapNotNull { it.getUastParentOfType<UClass>() }.firstOrNull { it.name == className }
                when {
                    clazz == null -> {
                        // When no such class exists, the expanded template is appended at the end
                        // of the file.
                        editor.document.insertString(
                                prevFile.endOffset,
                                template.getText(properties)
                        )
                        // Commits the document so the PSI reflects the insert before the recursive
                        // call reads the file's children again.
                        PsiDocumentManager.getInstance(targetDirectory.project).commitDocument(editor.document)
                        return createTestClassFromCodeTemplate(
                                className,
                                fileTemplateDescriptor,
                                targetDirectory,
                                srcPackage
                        )
                    }
                    // A class whose PSI has no child of a type named KtClassBody has no braces
                    // body.
                    clazz.sourcePsi?.let {
                        it.children.firstOrNull { el ->
                            el.javaClass.name.contains("KtClassBody")
                        }
                    } == null -> {
                        val ktClass = clazz.sourcePsi ?: return null
                        // Replaces the body-less class's whole text range with the expanded
                        // template, then commits and recurses to re-check the result.
                        editor.document.deleteString(
                                ktClass.startOffset,
                                ktClass.endOffset
                        )
                        editor.document.insertString(
                                ktClass.startOffset,
                                template.getText(properties)
                        )
                        PsiDocumentManager.getInstance(targetDirectory.project).commitDocument(editor.document)
                        return createTestClassFromCodeTemplate(
                                className,
                                fileTemplateDescriptor,
                                targetDirectory,
                                srcPackage
                        )
                    }
                    else -> return clazz
                }
            } else {
                try {
                    // Builds a package line such as "package com.example" plus a newline from the
                    // source package; with no source package the prefix is empty.
                    val packageStatement = srcPackage?.qualifiedName?.let { "package $it\n" } ?: ""
                    properties.setProperty(KTOR_TEMPLATE_PACKAGE, packageStatement)
                    // The template may come back as a class or as a file; from a file, the first
                    // child that has a UAST class parent is used.
                    return when (val el = FileTemplateUtil.createFromTemplate(
                        template,
                        fileName,
                        properties,
                        targetDirectory
                    )) {
                        is PsiClass -> el.getUastParentOfType<UClass>()
                        is PsiFile -> el.children.mapNotNull { it.getUastParentOfType<UClass>() }.firstOrNull()
                        else -> null
                    }
                } catch (e: Exception) {
                    // A failed template creation is logged and yields no class
                    LOG.warn(e)
                    return null
                }
            }
        }

        /**
         * Chooses a test source root for the package and creates the package directory in it
         */
        fun selectTargetDirectory(
            packageName: String,
            project: Project,
            srcModule: Module
        ): PsiDirectory? {
            val targetPackage = PackageWrapper(PsiManager.getInstance(project), packageName)

            // Root lookup runs in a read action; the directory is created later in a separate
            // write command.
            val file = ReadAction.compute<VirtualFile, RuntimeException> p@{
                var testRoots = computeTestRoots(srcModule)

                // With no existing test roots, the module's test folder URLs are created on disk
                // as directories.
                if (testRoots.isEmpty()) {
                    val roots = ArrayList<VirtualFile>()
                    for (url in computeSuitableTestRootUrls(srcModule)) {
                        try {
                            ContainerUtil.addIfNotNull(roots, VfsUtil.createDirectories(VfsUtilCore.urlToPath(url)))
                        } catch (e: IOException) {
                            // An IOException is rethrown as RuntimeException because the read
                            // action declares only RuntimeException.
                            throw RuntimeException(e)
                        }

                    }

                    if (roots.isEmpty()) {
                        // If no test folder is configured, the platform's suitable destination
                        // roots for the module are used instead.
                        JavaProjectRootsUtil.collectSuitableDestinationSourceRoots(srcModule, roots)
                    }
                    // Returns null from the read action when no root could be found, so no
                    // directory is created.
                    if (roots.isEmpty()) return@p null
                    testRoots = roots
                } else {
                    testRoots = ArrayList(testRoots)
                }

                // A single root is used directly; with several, the platform chooser picks one,
                // starting from chooseDefaultDirectory's suggestion.
                if (testRoots.size == 1) {
                    return@p testRoots[0]
                } else {
                    val directories = targetPackage.directories
                    val defaultDir = chooseDefaultDirectory(project, srcModule, directories, testRoots)
                    return@p MoveClassesOrPackagesUtil.chooseSourceRoot(targetPackage, testRoots, defaultDir)
                }
            }

            return if (file != null) {
                // Creates the package directory inside the chosen root as a named undoable write
                // command.
                WriteCommandAction.writeCommandAction(project)
                    .withName(CodeInsightBundle.message("create.directory.command"))
                    .compute<PsiDirectory, RuntimeException> {
                        RefactoringUtil.createPackageDirectoryInSourceRoot(
                            targetPackage,
                            file
                        )
                    }
            } else null
        }

        /**
         * Returns the module's test roots, or those of the modules it depends on if it has none
         */
        fun computeTestRoots(mainModule: Module): List<VirtualFile> {
            // The module's own test roots win. Folders whose directory is missing yield null
            // files, which are dropped.
            return if (computeSuitableTestRootUrls(mainModule).isNotEmpty()) {
                suitableTestSourceFolders(mainModule).map { it.file }.filterNotNull().toList()
            } else {
                val modules = HashSet<Module>()
                // Otherwise it gathers the test roots of the modules that mainModule depends on.
                ModuleUtilCore.collectModulesDependsOn(mainModule, modules)
                modules.asSequence().flatMap {
                    suitableTestSourceFolders(it)
                }.map { it.file }.filterNotNull().toList()
            }
        }

        /**
         * Property keys that the test templates reference as placeholders; KTOR_TEMPLATE_PACKAGE
         * fills the template's PREFIX slot with the package statement.
         */
        private const val KTOR_TEMPLATE_METHOD_NAME = "NAME"
        private const val KTOR_TEMPLATE_HTTP_METHOD = "HTTP_METHOD"
        private const val KTOR_TEMPLATE_ROUTE = "ROUTE"
        private const val KTOR_TEMPLATE_CONFIGURE_ROUTING = "CONFIGURE_SERVER"
        private const val KTOR_TEMPLATE_PACKAGE = "PREFIX"
        private const val KTOR_TEMPLATE_BODY = "BODY"

        /**
         * Raw string that begins with a line break, then lists Ktor HTTP, Ktor server testing and
         * Test annotation imports one per line.
         */
        const val KTOR_TEST_IMPORTS = """
import io.ktor.http.*
import io.ktor.server.testing.*
import org.junit.Test
import kotlin.test.Test"""

        /**
         * Receives warnings when template expansion fails in createTestMethodTemplate.
         */
        private val LOG = Logger.getInstance(TestActionsUtils::class.java)
    }
}
