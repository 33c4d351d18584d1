package io.ktor.ide.configurations.yaml.reference.provider.hint

/**
 * The packages that a Ktor `Application` import comes from: Ktor 2 and later, then Ktor 1. Imports are compared
 * less their ".Application", so a star import and an explicit one both match.
 */
val KTOR_APPLICATION_PACKAGES = listOf("io.ktor.server.application", "io.ktor.application")
