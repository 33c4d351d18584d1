/*
 * Function object mapping a configuration option to its display title.
 */
package io.ktor.ide.initializr.settings

import io.ktor.ide.initializr.json.KtorConfiguration

internal object ConfigurationTitle : (KtorConfiguration) -> String {
    override fun invoke(option: KtorConfiguration): String = option.title
}
