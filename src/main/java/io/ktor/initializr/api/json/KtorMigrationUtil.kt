package io.ktor.initializr.api.json

import kotlinx.serialization.Serializable

/**
 * Only ktorVersion and dependencyMap must appear in JSON; other fields default to empty.
 */
@Serializable
data class KtorMigrationUtil(
    val ktorVersion: String,
    val dependencyMap: Map<String, String>,
    val dependencyForClass: Map<String, String> = emptyMap(),
    val importForDeclaration: Map<String, String> = emptyMap(),
    val importMap: Map<String, String> = emptyMap(),
    val structuralReplacements: List<StructuralReplacementDescriptor> = emptyList(),
)
