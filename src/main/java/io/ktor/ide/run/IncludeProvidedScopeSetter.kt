package io.ktor.ide.run

/**
 * Writes the include-provided-scope tag's state into the configuration.
 */
internal object IncludeProvidedScopeSetter : (KtorRunConfiguration, Boolean) -> Unit {
    override fun invoke(configuration: KtorRunConfiguration, include: Boolean) {
        configuration.includeProvidedScope = include
    }
}
