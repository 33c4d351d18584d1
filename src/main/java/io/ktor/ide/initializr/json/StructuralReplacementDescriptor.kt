package io.ktor.ide.initializr.json

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization uses these property names as the JSON keys.
 */
@Serializable
data class StructuralReplacementDescriptor(
    val shortDescription: String,
    val template: String,
)
