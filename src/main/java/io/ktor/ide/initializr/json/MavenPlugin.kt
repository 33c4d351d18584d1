/*
 * Holds a Maven plugin's coordinates for kotlinx.serialization; version and extra default to null
 * when absent.
 */
package io.ktor.ide.initializr.json

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MavenPlugin(
  @SerialName("group")
  val group: String,
  @SerialName("artifact")
  val artifact: String,
  @SerialName("version")
  val version: String? = null,
  @SerialName("extra")
  val extra: String? = null
)
