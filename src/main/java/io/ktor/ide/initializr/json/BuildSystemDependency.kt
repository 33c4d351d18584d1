package io.ktor.ide.initializr.json

import kotlinx.serialization.Serializable

/**
 * A library a plugin needs. version may be the placeholder "$ktor_version"; an explicit
 * versionValue takes precedence over it.
 */
@Serializable
data class BuildSystemDependency(
    val group: String,
    val artifact: String,
    val version: String,
    val versionValue: String? = null
)
