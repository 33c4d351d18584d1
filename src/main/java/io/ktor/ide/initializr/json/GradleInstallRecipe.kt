/*
 * Models a recipe of Gradle repositories and plugins that is decoded from JSON with
 * kotlinx.serialization.
 */
package io.ktor.ide.initializr.json

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If a key is missing from the JSON, its list decodes as empty.
 */
@Serializable
data class GradleInstallRecipe(
    @SerialName("repositories")
    val repositories: List<GradleRepository> = listOf(),
    @SerialName("plugins")
    val plugins: List<GradlePlugin> = listOf(),
)
