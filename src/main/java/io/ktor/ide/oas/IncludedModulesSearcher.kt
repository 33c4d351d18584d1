/*
 * Gathers the application modules reported by every registered extension for the given module,
 * falling back to just that module when none are found.
 */
package io.ktor.ide.oas

import com.intellij.openapi.extensions.ExtensionPointName
import org.jetbrains.uast.UElement

public interface IncludedModulesSearcher {
    public fun getIncludedApplicationModules(currentModule: UElement): List<UElement>

    public companion object {
        private val EP_NAME: ExtensionPointName<IncludedModulesSearcher> = ExtensionPointName("io.ktor.ide.oas.includedModulesSearcher")

        public fun getIncludedApplicationModules(currentModule: UElement): List<UElement> {
            // The fallback also applies when extensions exist but all return empty lists.
            return EP_NAME.extensionList
                .flatMap { it.getIncludedApplicationModules(currentModule) }
                .ifEmpty { listOf(currentModule) }
        }
    }
}
