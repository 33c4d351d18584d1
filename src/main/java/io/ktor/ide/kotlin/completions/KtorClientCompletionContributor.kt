/*
 * Holds the text, imports and dependency used to insert a Ktor `HttpClient` declaration into
 * Kotlin code.
 */
package io.ktor.ide.kotlin.completions

import com.intellij.buildsystem.model.unified.UnifiedDependency
import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.externalSystem.DependencyModifierService
import com.intellij.openapi.externalSystem.autoimport.ProjectRefreshAction
import com.intellij.openapi.module.Module
import io.ktor.ide.KtorStarterIcons
import io.ktor.ide.detectMaxKtorVersion
import io.ktor.ide.plugins.add.KtorPluginLookupElement
import io.ktor.ide.plugins.add.KtorPluginsService
import org.jetbrains.kotlin.idea.base.util.module
import org.jetbrains.kotlin.psi.KtFile

private const val KTOR_KEYWORD = "ktor"
private const val KTOR_CLIENT_MACRO = "ktor-client"

internal val CLIENT_TEMPLATE = "val client = HttpClient()"

private const val HTTP_CLIENT_CALL = "HttpClient"
private const val HTTP_CLIENT_CALL_FQNAME = "io.ktor.client.HttpClient"
internal val CLIENT_IMPORTS = listOf(
    "io.ktor.client.*"
)

/**
 * Resolves the version the same way as `EngineDescriptor.unifiedDependency`, from the module first
 * and then `KtorPluginsService`. It returns only the `ktor-client-core-jvm` artifact, in the
 * `implementation` configuration.
 */
internal fun clientDependencies(module: Module): List<UnifiedDependency> {
    val moduleMaxVersion = detectMaxKtorVersion(module)?.toString()
        ?: KtorPluginsService.getMaxAvailableKtorVersion()?.toString()

    return listOf(
        UnifiedDependency("io.ktor", "ktor-client-core-jvm", moduleMaxVersion, "implementation")
    )
}

/**
 * Offers one entry, found by `ktor` or `ktor-client`, that declares an `HttpClient`: accepting it writes
 * [CLIENT_TEMPLATE] over the typed text, imports the client and adds its dependencies that the module's build
 * does not declare yet.
 */
class KtorClientCompletionContributor : CompletionContributor() {
    override fun fillCompletionVariants(parameters: CompletionParameters, result: CompletionResultSet) {
        result.addElement(KtorClientLookupElement())
    }
}

private class KtorClientLookupElement : LookupElement() {
    override fun getLookupString(): String = KTOR_CLIENT_MACRO

    override fun getAllLookupStrings(): Set<String> = setOf(KTOR_KEYWORD, KTOR_CLIENT_MACRO)

    override fun getObject(): Any = HTTP_CLIENT_CALL_FQNAME

    override fun renderElement(presentation: LookupElementPresentation) {
        presentation.icon = KtorStarterIcons.Ktor
        presentation.itemText = CLIENT_TEMPLATE
        presentation.setTypeText(HTTP_CLIENT_CALL)
    }

    override fun handleInsert(context: InsertionContext) {
        val project = context.project
        context.document.replaceString(context.startOffset, context.tailOffset, CLIENT_TEMPLATE)
        context.commitDocument()
        val file = context.file as? KtFile ?: return
        CLIENT_IMPORTS.forEach { KtorPluginLookupElement.fixImport(file, it, project, ArrayList()) }

        val module = file.module ?: return
        val dependencyService = DependencyModifierService.getInstance(project)
        val declared = dependencyService.declaredDependencies(module).map { it.coordinates }
        val missing = clientDependencies(module).filter { dependency ->
            declared.none { it.groupId == dependency.coordinates.groupId && it.artifactId == dependency.coordinates.artifactId }
        }
        missing.forEach { dependencyService.addDependency(module, it) }
        if (missing.isNotEmpty()) ProjectRefreshAction.refreshProject(project)
    }
}
