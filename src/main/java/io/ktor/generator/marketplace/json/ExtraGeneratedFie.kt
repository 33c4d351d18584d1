package io.ktor.generator.marketplace.json

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both keys are required, so decoding fails if relative_path or content is missing.
 */
@Serializable
data class ExtraGeneratedFie(
    @SerialName("relative_path") val relativePath: String,
    @SerialName("content") val fileContent: String
)
