package io.ktor.initializr.intellij.updates.migration

/**
 * Records whether a migration was started from a notification or an explicit action.
 */
internal enum class MigrationSource {
    NOTIFICATION,
    ACTION
}
