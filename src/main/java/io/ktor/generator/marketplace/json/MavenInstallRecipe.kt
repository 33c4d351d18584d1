package io.ktor.generator.marketplace.json

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing "repositories" or "plugins" keys decode as empty lists, not errors.
 */
@Serializable
internal data class MavenInstallRecipe(
  @SerialName("repositories")
  val repositories: List<MavenRepository> = emptyList(),
  @SerialName("plugins")
  val plugins: List<MavenPlugin> = emptyList()
)
