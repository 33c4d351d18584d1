package io.ktor.ide.initializr.json

import com.intellij.openapi.util.NlsSafe

/**
 * A configuration option of the project settings template.
 */
data class KtorConfiguration(
    override val id: String,
    @NlsSafe val title: String
) : KtorSettingOption
