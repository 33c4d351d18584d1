/*
 * Pairs file content with its relative path, decoded from the JSON keys relative_path and content,
 * both required.
 */
package io.ktor.ide.initializr.json

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ExtraGeneratedFie(
    @SerialName("relative_path") val relativePath: String,
    @SerialName("content") val fileContent: String
)
