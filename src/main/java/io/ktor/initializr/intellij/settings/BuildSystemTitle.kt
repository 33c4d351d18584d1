package io.ktor.initializr.intellij.settings

import io.ktor.initializr.api.json.KtorBuildSystem

/**
 * Maps a build system option to its title text.
 */
internal object BuildSystemTitle : (KtorBuildSystem) -> String {
    override fun invoke(option: KtorBuildSystem): String = option.title
}
