package io.ktor.ide.initializr.json

import com.intellij.openapi.util.NlsSafe

/**
 * A engine option of the project settings template.
 */
data class KtorEngine(
    override val id: String,
    @NlsSafe val title: String
) : KtorSettingOption
