/*
 * Enumerates the two migration sources, NOTIFICATION and ACTION.
 */
package io.ktor.ide.updates

internal enum class MigrationSource {
    NOTIFICATION,
    ACTION
}
