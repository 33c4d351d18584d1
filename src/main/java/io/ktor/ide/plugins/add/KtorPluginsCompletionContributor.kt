/*
 * Kotlin completion of Ktor plugins: a typed prefix of `install` gets an entry per installable
 * plugin in place of Ktor's install overloads, and the argument of `install(...)` on an
 * application, route or routing receiver gets the plugin entries. Registered first, as both
 * filter what the remaining contributors offer.
 */
package io.ktor.ide.plugins.add

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet

class KtorPluginsCompletionContributor : CompletionContributor() {
    override fun fillCompletionVariants(parameters: CompletionParameters, result: CompletionResultSet) {
        when {
            isInstallStatement(parameters) -> completeInstallStatement(parameters, result)
            isInsideInstall(parameters) -> completeKtorPlugins(parameters, result)
        }
    }
}
