/*
 * Gradle repository kinds, serialized as function_call_based and url_based instead of their
 * constant names.
 */
package io.ktor.ide.initializr.json

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class GradleRepositoryType {
    @SerialName("function_call_based")
    FUNCTION,

    @SerialName("url_based")
    URL
}
