/*
 * Maven repositories and plugins decoded from JSON, where a missing key yields an empty list
 * instead of failing.
 */
package io.ktor.ide.initializr.json

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MavenInstallRecipe(
    @SerialName("repositories")
    val repositories: List<MavenRepository> = emptyList(),
    @SerialName("plugins")
    val plugins: List<MavenPlugin> = emptyList()
)
