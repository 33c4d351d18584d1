/*
 * Adds Ktor plugin suggestions to code completion when the user types a prefix of "install".
 * isInstallStatement decides from the completion position whether that prefix is being typed.
 * completeInstallStatement then lets the other contributors run and inspects each of their
 * results. Results whose rendered text matches a known server or client install signature go to
 * completePlugins, which swaps them for one lookup element per installable plugin. All other
 * results are passed through unchanged.
 */
package io.ktor.ide.plugins.add

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResult
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.PrioritizedLookupElement
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import io.ktor.ide.initializr.json.KtorPluginDescriptor
import org.jetbrains.kotlin.idea.base.util.GenericPsiUtils
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtExpression

const val KTOR_INSTALL_NAME = "install"

val KTOR_INSTALL_RECEIVERS = listOf(
    "io.ktor.application.ApplicationFeatureKt",
    "io.ktor.server.application.ApplicationPluginKt",
    "io.ktor.server.application.RoutingScopedPluginKt"
)

/**
 * Each entry is item text followed by tail text, as the platform renders an install completion for
 * server code. The match against an incoming result is exact, so any difference in rendering means
 * that result is passed through instead of being expanded into plugins.
 */
private val KTOR_SERVER_INSTALL_TEXTS = listOf(
    "install(feature: ApplicationFeature<Application, B, F>, configure: B.() -> Unit = ...) for P in io.ktor.application",
    "install(plugin: Plugin<Application, B, F>, configure: B.() -> Unit = ...) for P in io.ktor.server.application",
    "install(plugin: Plugin<Route, B, F>, configure: B.() -> Unit = ...) for Route in io.ktor.server.application"
)

private val KTOR_CLIENT_INSTALL_TEXTS = listOf(
    "install(plugin: HttpClientPlugin<TBuilder, TPlugin>, configure: TBuilder.() -> Unit = ...)"
)

/**
 * This is the dummy identifier the IntelliJ completion engine inserts at the caret, so the element
 * under completion always ends with it.
 */
const val INTELLIJ_IDEA_RULEZZZ = "IntellijIdeaRulezzz"

/**
 * Example: typing "ins" gives the text "insIntellijIdeaRulezzz", which leaves "ins", and "install"
 * starts with "ins", so the result is true. "x" or an empty prefix gives false.
 */
fun isInstallStatement(parameters: CompletionParameters): Boolean {
    val currentElement = parameters.position.parent
    if(currentElement !is KtExpression) return false

    if (!currentElement.text.endsWith(INTELLIJ_IDEA_RULEZZZ)) return false
    val currentUnfinishedText = currentElement.text.removeSuffix(INTELLIJ_IDEA_RULEZZZ)

    if (currentUnfinishedText.isEmpty()) return false
    if (!KTOR_INSTALL_NAME.startsWith(currentUnfinishedText)) return false

    return true
}

fun completeInstallStatement(
    parameters: CompletionParameters,
    result: CompletionResultSet
) {
    val element = parameters.position.parent as? KtElement ?: return

    val suggestedInstallCompletions = arrayListOf<String>()

    // Both lookups fall back to empty lists when the element has no module. completePlugins then
    // passes the original install result through instead of offering plugins.
    val (installableServerPlugins, installableClientPlugins) = GenericPsiUtils.getModule(element)?.let(::getInstallablePlugins) ?: KtorPlugins()
    val (allServerPlugins, allClientPlugins) = GenericPsiUtils.getModule(element)?.let(::getAllAvailablePlugins) ?: KtorPlugins()

    // A result whose rendered text was already seen is dropped entirely, so only the first result
    // with a given text is passed or expanded.
    result.runRemainingContributors(parameters) {
        val presentation = LookupElementPresentation()
        it.lookupElement.renderElement(presentation)
        val suggestedText = presentation.itemText + presentation.tailText
        if (!suggestedInstallCompletions.contains(suggestedText)) {
            suggestedInstallCompletions.add(suggestedText)
            when (suggestedText) {
                in KTOR_SERVER_INSTALL_TEXTS -> {
                    completePlugins(result, it, element, installableServerPlugins, allServerPlugins)
                }
                in KTOR_CLIENT_INSTALL_TEXTS -> {
                    completePlugins(result, it, element, installableClientPlugins, allClientPlugins)
                }
                else -> {
                    result.passResult(it)
                }
            }
        }
    }
}

fun completePlugins(
    resultSet: CompletionResultSet,
    completionResult: CompletionResult,
    element: KtElement,
    installablePlugins: List<KtorPluginDescriptor>,
    allPlugins: List<KtorPluginDescriptor>
) {
    // When nothing is installable, the generic install suggestion is kept. Otherwise it is not
    // passed on and is replaced by the plugin elements below.
    if (installablePlugins.isEmpty()) {
        resultSet.passResult(completionResult)
        return
    }

    val pluginsLookupElements =
        installablePlugins.map {
            // Each element is shown as "install" plus the plugin's completion name, and also
            // receives the full plugin list.
            KtorPluginLookupElement(
                element.containingKtFile,
                it,
                allPlugins,
                text = "$KTOR_INSTALL_NAME ${it.getCompletionName()}"
            )
        }

    resultSet.addAllElements(pluginsLookupElements)
}

/**
 * The maximum double priority sorts the element above normal results, while a priority of 1.0
 * ranks it low.
 */
fun LookupElement.prioritized(): LookupElement = PrioritizedLookupElement.withPriority(this, java.lang.Double.MAX_VALUE)
fun LookupElement.deprioritized(): LookupElement = PrioritizedLookupElement.withPriority(this, 1.0)
