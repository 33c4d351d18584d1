/*
 * Describes a code snippet for kotlinx.serialization; only text has no default, so input that
 * lacks it fails to decode.
 */
package io.ktor.ide.initializr.json

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CodeTemplate(
    val position: String? = null,
    @SerialName("name") val fileName: String? = null,
    val text: String,
    @SerialName("required") val isRequired: Boolean = false
)
