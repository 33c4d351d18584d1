/*
 * Function object mapping a Ktor version option to its title.
 */
package io.ktor.ide.initializr.settings

import io.ktor.ide.initializr.json.KtorVersion

internal object VersionTitle : (KtorVersion) -> String {
    override fun invoke(option: KtorVersion): String = option.title
}
