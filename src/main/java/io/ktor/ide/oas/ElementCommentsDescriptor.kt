package io.ktor.ide.oas

import com.intellij.microservices.oas.OasTag

/**
 * Contains element comments that are relevant to the OpenAPI specification.
 */
internal data class ElementCommentsDescriptor(
    val documentation: String,
    val oasTags: List<OasTag>,
    val isHandledException: Boolean = false
)
