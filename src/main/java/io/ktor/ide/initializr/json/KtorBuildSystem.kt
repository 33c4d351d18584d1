package io.ktor.ide.initializr.json

import com.intellij.openapi.util.NlsSafe

/**
 * A buildsystem option of the project settings template.
 */
data class KtorBuildSystem(
    override val id: String,
    @NlsSafe val title: String
) : KtorSettingOption
