package io.ktor.generator.marketplace.json

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails without "group" or "artifact"; absent "version" or "extra" decode as null.
 */
@Serializable
internal data class MavenPlugin(
  @SerialName("group")
  val group: String,
  @SerialName("artifact")
  val artifact: String,
  @SerialName("version")
  val version: String? = null,
  @SerialName("extra")
  val extra: String? = null
)
