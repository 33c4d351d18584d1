/*
 * Serializable Gradle repository entry: the type is required, and the function name (JSON key
 * function_name) and URL are optional, null when absent.
 */
package io.ktor.ide.initializr.json

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GradleRepository(
    val type: GradleRepositoryType,
    @SerialName("function_name")
    val functionName: String? = null,
    val url: String? = null
)
