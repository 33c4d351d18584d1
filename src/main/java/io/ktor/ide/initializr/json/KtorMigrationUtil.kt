/*
 * Holds one Ktor version's migration data for kotlinx.serialization, where only the version and
 * the dependency map are required.
 */
package io.ktor.ide.initializr.json

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from the input and then become empty collections.
 */
@Serializable
data class KtorMigrationUtil(
    val ktorVersion: String,
    val dependencyMap: Map<String, String>,
    val dependencyForClass: Map<String, String> = emptyMap(),
    val importForDeclaration: Map<String, String> = emptyMap(),
    val importMap: Map<String, String> = emptyMap(),
    val structuralReplacements: List<StructuralReplacementDescriptor> = emptyList()
)
