package io.ktor.initializr.api.json

import com.intellij.openapi.util.NlsSafe

data class KtorVersion(
    override val id: String,
    @NlsSafe val title: String
): KtorSettingOption
