/*
 * Describes how a feature is installed, as decoded from JSON; missing keys fall back to empty
 * lists or null.
 */
package io.ktor.ide.initializr.json

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON keys test_imports and install_block map onto the camelCase properties.
 */
@Serializable
data class FeatureInstallRecipe(
    val imports: List<String> = emptyList(),
    @SerialName("test_imports") val testImports: List<String> = emptyList(),
    @SerialName("install_block") val installBlock: String? = null,
    val templates: List<CodeTemplate> = emptyList()
)
