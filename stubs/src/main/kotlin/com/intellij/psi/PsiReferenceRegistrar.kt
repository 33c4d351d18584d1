// Stand-in for the IDE's reference registrar, one per language: the providers, each with its pattern, that the
// contributors registered in plugin.xml for the language (psi.referenceContributor) put there. An element's
// references from providers are those of the providers whose pattern admits it.
package com.intellij.psi

import com.intellij.patterns.ElementPattern
import com.intellij.util.ProcessingContext
import host.PluginDescriptor

class PsiReferenceRegistrar {
    private val providers = mutableListOf<Pair<ElementPattern<*>, PsiReferenceProvider>>()

    fun registerReferenceProvider(pattern: ElementPattern<out PsiElement>, provider: PsiReferenceProvider) {
        providers += pattern to provider
    }

    companion object {
        private val registrars = HashMap<String, PsiReferenceRegistrar>()

        @Synchronized
        private fun forLanguage(language: String) = registrars.getOrPut(language) {
            PsiReferenceRegistrar().also { registrar ->
                PluginDescriptor.extensions("psi.referenceContributor").filter { it["language"] == language }.forEach {
                    PluginDescriptor.instantiate<PsiReferenceContributor>(it["implementation"]!!)?.registerReferenceProviders(registrar)
                }
            }
        }

        fun getReferencesFromProviders(element: PsiElement, language: String): Array<PsiReference> =
            forLanguage(language).providers.flatMap { (pattern, provider) ->
                val context = ProcessingContext()
                if (pattern.accepts(element, context)) provider.getReferencesByElement(element, context).asList() else emptyList()
            }.toTypedArray()
    }
}
