package io.ktor.initializr.intellij.settings

import io.ktor.initializr.api.json.KtorConfiguration

/**
 * Maps a configuration option to its title text.
 */
internal object ConfigurationTitle : (KtorConfiguration) -> String {
    override fun invoke(option: KtorConfiguration): String = option.title
}
