/*
 * Function object mapping an engine option to its title for display.
 */
package io.ktor.ide.initializr.settings

import io.ktor.ide.initializr.json.KtorEngine

internal object EngineTitle : (KtorEngine) -> String {
    override fun invoke(option: KtorEngine): String = option.title
}
