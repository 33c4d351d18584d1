package io.ktor.ide.run

/**
 * Reads the include-provided-scope tag's state from the configuration.
 */
internal object IncludeProvidedScopeGetter : (KtorRunConfiguration) -> Boolean {
    override fun invoke(configuration: KtorRunConfiguration) = configuration.includeProvidedScope
}
