/*
 * Offers Ktor plugin completion inside an install call. isInsideInstall checks that the caret is
 * in an argument of a call named install whose receiver type is an application, route or routing
 * class. completeKtorPlugins first adds a lookup entry for each installable plugin. It then runs
 * the other contributors and keeps only suggestions whose class inherits the plugin base class.
 */
package io.ktor.ide.plugins.add

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.util.parentOfType
import com.intellij.psi.search.GlobalSearchScope
import io.ktor.ide.APPLICATION_CLASSES
import io.ktor.ide.ROUTE_CLASSES
import io.ktor.ide.ROUTING_CLASSES
import io.ktor.ide.kotlin.completions.getClassFqName
import org.jetbrains.kotlin.idea.core.receiverType
import org.jetbrains.kotlin.idea.refactoring.fqName.getFqName
import org.jetbrains.kotlin.idea.util.getModule
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtReferenceExpression
import org.jetbrains.kotlin.psi.KtValueArgument

fun isInsideInstall(parameters: CompletionParameters): Boolean {
    // The position is the leaf token, so two parents up reaches the argument node that wraps the
    // typed reference.
    val currentElement = parameters.position.parent.parent
    if (currentElement is KtValueArgument) {
        val callExpr = currentElement.parentOfType<KtCallExpression>() ?: return false
        val element = callExpr.children.find { it is KtReferenceExpression }
        val text = element?.text
        if (text == "install") {
            val classes = APPLICATION_CLASSES + ROUTE_CLASSES + ROUTING_CLASSES
            // A receiver whose type cannot be resolved gives null, which is not in the set, so the
            // check fails.
            if (callExpr.receiverType()?.getFqName()?.asString() in classes) {
                return true
            }
        }
    }

    return false
}

fun completeKtorPlugins(parameters: CompletionParameters, result: CompletionResultSet) {
    val element = parameters.position.parent.parent as? KtElement ?: return
    val module = element.getModule() ?: return
    val (installablePlugins) = getInstallablePlugins(module)
    // Returning here skips the filtering below, so the other contributors' suggestions reach the
    // list unfiltered.
    if (installablePlugins.isEmpty()) {
        return
    }

    val (allPlugins) = getAllAvailablePlugins(module)
    for (plugin in installablePlugins) {
        result.addElement(KtorPluginLookupElement(element.containingKtFile, plugin, allPlugins))
    }

    val stubScope = GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module)
    val javaPsiFacade = JavaPsiFacade.getInstance(module.project)
    // The second class name is looked up only when the first is not found in the module's scope.
    val applicationFeatureClass = javaPsiFacade.findClass("io.ktor.server.application.ApplicationPlugin", stubScope)
            ?: javaPsiFacade.findClass("io.ktor.application.ApplicationFeature", stubScope)
            ?: run {
                // With neither base class found, the remaining contributors are not run, so only
                // the plugin entries added above are shown.
                result.stopHere()
                return
            }

    result.runRemainingContributors(parameters) { completionResult ->
        // Keep only suggestions whose class inherits the plugin base class
        val presentation = LookupElementPresentation()
        // Rendering fills the presentation that getClassFqName reads, and a suggestion whose class
        // is not found is dropped.
        completionResult.lookupElement.renderElement(presentation)
        val clazz = JavaPsiFacade.getInstance(module.project)
                .findClass(presentation.getClassFqName(), stubScope) ?: return@runRemainingContributors

        // Inheritors through an intermediate class or interface pass too.
        if (clazz.isInheritor(applicationFeatureClass, true)) {
            result.addElement(completionResult.lookupElement)
        }
    }
}
