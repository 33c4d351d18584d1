/*
 * Pairs a Maven repository id with its URL for kotlinx.serialization.
 */
package io.ktor.ide.initializr.json

import kotlinx.serialization.Serializable

@Serializable
data class MavenRepository(
    val id: String,
    val url: String
)
