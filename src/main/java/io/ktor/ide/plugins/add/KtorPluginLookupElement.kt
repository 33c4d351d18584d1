/*
 * Turns a Ktor plugin completion into code and build changes. Accepting it replaces the typed text
 * with the plugin's install block and adds imports for the plugin and every plugin it needs,
 * directly or indirectly. It then adds any missing dependencies and repositories, reformats the
 * file, optimizes imports and refreshes the project. Highlighting on the inserted call and imports
 * stays suppressed until the project import finishes. Because `file` is reassigned after the
 * document commit, later steps work on the current PSI file.
 */
package io.ktor.ide.plugins.add

import com.intellij.buildsystem.model.unified.UnifiedDependency
import com.intellij.buildsystem.model.unified.UnifiedDependencyRepository
import com.intellij.codeInsight.actions.OptimizeImportsProcessor
import com.intellij.codeInsight.actions.ReformatCodeProcessor
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.hint.HintManager
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.externalSystem.DependencyModifierService
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.externalSystem.autoimport.ProjectRefreshAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.util.PsiTreeUtil

import io.ktor.ide.KtorDisposableService
import io.ktor.ide.KtorStarterBundle
import io.ktor.ide.KtorStarterIcons
import io.ktor.ide.detectMaxKtorVersion
import io.ktor.ide.initializr.json.BuildSystemDependency
import io.ktor.ide.initializr.json.KtorPluginDescriptor

import org.jetbrains.kotlin.idea.base.util.module
import org.jetbrains.kotlin.idea.formatter.commitAndUnblockDocument
import org.jetbrains.kotlin.idea.highlighter.AbstractKotlinHighlightVisitor
import org.jetbrains.kotlin.idea.util.ImportInsertHelperImpl
import org.jetbrains.kotlin.name.FqName
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtImportDirective

/**
 * `text` is both the lookup string and the length that is cut back from the caret when the install
 * block replaces the typed text.
 */
internal class KtorPluginLookupElement(
    private var file: KtFile,
    private val plugin: KtorPluginDescriptor,
    private val listOfPlugins: List<KtorPluginDescriptor>,
    private val addInstallImport: Boolean = false,
    private val text: String = plugin.getCompletionName()
) : LookupElement() {
    override fun getLookupString(): String = text
    override fun renderElement(presentation: LookupElementPresentation) {
        presentation.icon = KtorStarterIcons.Ktor
        presentation.setTypeText(plugin.shortDescription)
        super.renderElement(presentation)
    }

    override fun handleInsert(context: InsertionContext) {
        val editor = context.editor
        val project = editor.project ?: return
        val document = editor.document

        // Required plugins come first and the chosen plugin last, so their imports and
        // dependencies are handled in that order.
        val allRequiredPlugins = findRecursivelyRequiredPlugins(plugin) + plugin
        // This must run before fixImports because it rewrites the document and may replace `file`.
        val installTemplate = addInstallationTemplate(document, project, context.tailOffset, plugin, editor)
        val addedImports = fixImports(project, editor, allRequiredPlugins)

        addDependencies(project, editor, allRequiredPlugins, installTemplate, addedImports)
        // The callback is registered before the refresh starts so that the end of that import is
        // observed.
        onProjectImportFinished(
            project,
            KtorDisposableService.projectDisposable(project)
        ) {
            // Highlighting was suppressed until the new dependencies are imported
            installTemplate?.let { AbstractKotlinHighlightVisitor.unsuppressHighlight(it) }
            addedImports.forEach { AbstractKotlinHighlightVisitor.unsuppressHighlight(it) }
        }
        ProjectRefreshAction.refreshProject(project)
    }

    private fun addDependencies(
        project: Project,
        editor: Editor,
        allRequiredPlugins: List<KtorPluginDescriptor>,
        installTemplate: KtCallExpression?,
        addedImports: List<KtImportDirective>
    ) {
        // Suppression is applied here and again after each processor runs, so the new code stays
        // hidden while the build is still out of date.
        hideErrors(installTemplate, addedImports)
        // Without a module, nothing is added and no reformat or import optimization runs.
        val module = file.module ?: return
        val declaredDependencies = DependencyModifierService.getInstance(project).declaredDependencies(module)
        val addedDependencies = mutableSetOf<Pair<String, String>>()
        var addedCount = 0
        for (aPlugin in allRequiredPlugins) {
            for (dependency in aPlugin.dependencies) {
                // Only group and artifact are compared, so a library already declared with any
                // version or scope, or added for an earlier plugin, is skipped.
                if (declaredDependencies.none {
                        it.coordinates.groupId == dependency.group &&
                            it.coordinates.artifactId == dependency.artifact
                    } && addedDependencies.add(dependency.group to dependency.artifact)) {
                    DependencyModifierService.getInstance(project).addDependency(
                        module,
                        UnifiedDependency(
                            dependency.group,
                            dependency.artifact,
                            evaluateVersion(module, dependency),
                            KtorStarterBundle.message("ktor.scope.implementation")
                        )
                    )
                    ++addedCount
                }
            }

            // Every repository a plugin lists is added, and its id serves as both repository id
            // and name.
            aPlugin.mavenInstall?.repositories?.forEach {
                DependencyModifierService.getInstance(project)
                    .addRepository(module, UnifiedDependencyRepository(it.id, it.id, it.url))
            }
        }

        // Reformat runs first, then the optimizer runs from its postRunnable, and the hint is
        // shown from the optimizer's postRunnable.
        val codeReformatter = ReformatCodeProcessor(file, false)
        val importsOptimizer = OptimizeImportsProcessor(project, file)
        codeReformatter.postRunnable = Runnable {
            hideErrors(installTemplate, addedImports)
            importsOptimizer.run()
        }
        importsOptimizer.postRunnable = Runnable {
            hideErrors(installTemplate, addedImports)
            // The hint appears only when at least one dependency was added.
            if (addedCount != 0) {
                ApplicationManager.getApplication().invokeLater {
                    HintManager.getInstance().showInformationHint(
                        editor,
                        KtorStarterBundle.message("ktor.plugin.add.status.dependencies.added", addedCount)
                    )
                }
            }
        }

        codeReformatter.run()
    }

    private fun hideErrors(installTemplate: KtCallExpression?, addedImports: List<KtImportDirective>) {
        installTemplate?.let { AbstractKotlinHighlightVisitor.suppressHighlight(it) }
        addedImports.forEach { AbstractKotlinHighlightVisitor.suppressHighlight(it) }
    }

    private fun evaluateVersion(
        module: Module,
        dependency: BuildSystemDependency
    ): String? {
        // An explicit versionValue always wins. The placeholder "$ktor_version" becomes the
        // highest Ktor version detected for the module, or null if none is found. Any other
        // string, such as "1.2.3", is passed through unchanged.
        if (dependency.versionValue != null) return dependency.versionValue
        return if (dependency.version == "\$ktor_version") {
            detectMaxKtorVersion(module)?.toString()
        } else {
            dependency.version
        }
    }

    private fun fixImports(
        project: Project,
        editor: Editor,
        allRequiredPlugins: List<KtorPluginDescriptor>
    ): List<KtImportDirective> {
        val addedImports = ArrayList<KtImportDirective>()
        for (aPlugin in allRequiredPlugins) {
            aPlugin.installRecipe?.imports?.forEach { importString ->
                fixImport(file, importString, project, addedImports)
            }
        }

        if (addInstallImport) {
            addInstallImport(file, project, addedImports)
        }

        return addedImports
    }

    private fun findRecursivelyRequiredPlugins(
        plugin: KtorPluginDescriptor,
        visited: MutableSet<KtorPluginDescriptor> = mutableSetOf(plugin)
    ): List<KtorPluginDescriptor> {
        val plugins = requiredPlugins(plugin)
        // If A requires B and B requires C, the result is [B, C], and handleInsert then appends A.
        // distinct removes repeats only inside the deeper part of the list; a plugin already
        // visited is not followed again, so plugins that require each other end.
        return plugins + plugins.filter { visited.add(it) }.flatMap { findRecursivelyRequiredPlugins(it, visited) }.distinct()
    }

    private fun requiredPlugins(plugin: KtorPluginDescriptor): List<KtorPluginDescriptor> {
        // Required ids with no matching descriptor in listOfPlugins are silently dropped.
        return listOfPlugins.filter { plugin.requiredFeatures.contains(it.pluginId) }
    }

    private fun addInstallationTemplate(
        document: Document,
        project: Project,
        tailOffset: Int,
        plugin: KtorPluginDescriptor,
        editor: Editor
    ): KtCallExpression? {
        // Plugins without an install block get no template, and null goes on to the highlighting
        // code.
        val installBlock = plugin.getCompletionInstallBlock() ?: return null
        // Unless the lookup text already contains it, also replace the preceding "install(" call prefix
        val startOffset = if (text.startsWith("install")) {
            tailOffset - text.length
        } else {
            // Example: if text is "cors" and tailOffset is 100, then 100 - 4 - 1 - 7 = 88, which
            // spans "install(" plus "cors".
            tailOffset - text.length - 1 - "install".length
        }
        // In the `install(|)` form the `)` after the caret is replaced as well; the typed-prefix
        // form has nothing after the caret to take.
        val endOffset = if (text.startsWith("install")) tailOffset else tailOffset + 1
        replaceText(document, startOffset, endOffset, installBlock)

        val documentManager = PsiDocumentManager.getInstance(project)
        // The commit makes the PSI match the new text before the inserted call is looked up.
        documentManager.commitDocument(document)
        updateFile(documentManager, document)

        val element = file.findElementAt(startOffset) ?: return null
        // This finds the nearest call expression that strictly encloses the leaf at startOffset,
        // or null if there is none.
        return PsiTreeUtil.getParentOfType(element, KtCallExpression::class.java, true)
    }

    private fun updateFile(manager: PsiDocumentManager, document: Document) {
        val psiFile = manager.getPsiFile(document)
        // If the document's PSI is not a Kotlin file, the old `file` is kept and the unblock call
        // is skipped.
        file = (psiFile as? KtFile) ?: return
        file.commitAndUnblockDocument()
    }

    private fun replaceText(document: Document, startOffset: Int, endOffset: Int, replacement: String) {
        document.replaceString(startOffset, endOffset, replacement)
    }

    companion object {
        internal fun addInstallImport(
            file: KtFile,
            project: Project,
            addedImports: MutableList<KtImportDirective> = ArrayList()
        ) {
            // When there is no module or no version can be detected, major defaults to 2, so the
            // newer server package is used.
            val major = file.module?.let(::detectMaxKtorVersion)?.major ?: 2
            if (major >= 2) {
                // The import is added with the `.*` suffix, so fixImport adds it as an all-under
                // import.
                fixImport(file, "io.ktor.server.application.*", project, addedImports)
            } else {
                fixImport(file, "io.ktor.application.*", project, addedImports)
            }
        }

        internal fun fixImport(
            file: KtFile,
            importString: String,
            project: Project,
            addedImports: MutableList<KtImportDirective>
        ) {
            // "io.ktor.server.plugins.cors.*" becomes "io.ktor.server.plugins.cors" with
            // isAllUnder true. "a.b.C" stays as it is, with isAllUnder false.
            val rawImportString = importString.removeSuffix(".*")
            val isAllUnder = rawImportString != importString
            val newImport = ImportInsertHelperImpl.addImport(
                project,
                file,
                FqName(rawImportString),
                isAllUnder
            )
            // The directive is collected so the caller can suppress and later restore its
            // highlighting.
            addedImports += newImport
        }
    }
}
