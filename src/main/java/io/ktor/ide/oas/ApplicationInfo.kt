/*
 * Gathers what OpenAPI generation needs about the Ktor application owning a routing call: its
 * included modules plus the application config, and what a plugins visitor finds in them (content
 * types, status-page responses per type, known schemas). A null call gives an empty result.
 */
package io.ktor.ide.oas

import com.intellij.microservices.oas.OasSchema
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import io.ktor.ide.actions.test.TestActionsUtils
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.uast.UElement
import org.jetbrains.uast.toUElement

data class ApplicationInfo(
    val modules: List<UElement> = emptyList(),
    val contentTypes: Set<String> = emptySet(),
    val statusPagesMapping: Map<TypeDescriptor, List<PartiallyKnownOasResponse>> = emptyMap(),
    val knownSchemas: Map<String, OasSchema> = emptyMap()
) {

    companion object {
        fun getApplicationInfoByRouting(routingCall: KtCallExpression?): ApplicationInfo {
            routingCall ?: return ApplicationInfo()
            return CachedValuesManager.getManager(routingCall.project).getCachedValue(routingCall) {
                val allIncludedModules = getModules(routingCall)

                val pluginsInformationVisitor = PluginsInformationVisitor()
                // One visitor instance visits each module, and its results are read only after all
                // visits.
                allIncludedModules.forEach { it.accept(pluginsInformationVisitor) }

                val statusCodeMapping = pluginsInformationVisitor.mapping
                val contentTypes = pluginsInformationVisitor.contentTypes

                val application = ApplicationInfo(
                    allIncludedModules,
                    contentTypes,
                    statusCodeMapping,
                    pluginsInformationVisitor.knownSchemas
                )
                // The cache is tied to the global PSI modification count, so any PSI edit in the
                // project recomputes the info.
                CachedValueProvider.Result.create(application, PsiModificationTracker.MODIFICATION_COUNT)
            }
        }

        private fun getModules(routingCall: KtCallExpression): List<UElement> {
            // Runs the search under a new EmptyProgressIndicator; when the call has no UAST form
            // or no application config is found, the list is empty.
            return ProgressManager.getInstance().runProcess({
                routingCall.toUElement()
                    ?.let(TestActionsUtils::findKtorApplicationConfig)
                    ?.let { applicationConfig ->
                        val includedModules = IncludedModulesSearcher.getIncludedApplicationModules(applicationConfig)
                        includedModules + applicationConfig
                    } ?: emptyList<UElement>()
            }, EmptyProgressIndicator())
        }
    }
}
