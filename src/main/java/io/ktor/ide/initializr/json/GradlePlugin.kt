/*
 * Holds one Gradle plugin, identified by its id and version.
 */
package io.ktor.ide.initializr.json

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so decoding fails when either key is absent.
 */
@Serializable
data class GradlePlugin(
    @SerialName("id")
    val id: String,
    @SerialName("version")
    val version: String,
)
