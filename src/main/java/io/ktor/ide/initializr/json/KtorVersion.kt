/*
 * A version option that pairs the setting id with a display title exempt from localization.
 */
package io.ktor.ide.initializr.json

import com.intellij.openapi.util.NlsSafe

data class KtorVersion(
    override val id: String,
    @NlsSafe val title: String
) : KtorSettingOption
