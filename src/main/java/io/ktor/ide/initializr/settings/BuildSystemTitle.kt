/*
 * Exposes a build system option's title as a function value.
 */
package io.ktor.ide.initializr.settings

import io.ktor.ide.initializr.json.KtorBuildSystem

internal object BuildSystemTitle : (KtorBuildSystem) -> String {
    override fun invoke(option: KtorBuildSystem): String = option.title
}
