package io.ktor.ide.initializr.json

import kotlinx.serialization.Serializable

/**
 * Version and extra default to null, so JSON without those keys still deserializes.
 */
@Serializable
data class MavenPlugin(
    val group: String,
    val artifact: String,
    val version: String? = null,
    val extra: String? = null
)
