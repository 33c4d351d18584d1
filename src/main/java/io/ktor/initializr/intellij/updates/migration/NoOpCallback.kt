/*
 * A callback that does nothing, for places that need a () -> Unit.
 */
package io.ktor.initializr.intellij.updates.migration

internal object NoOpCallback : () -> Unit {
    override fun invoke() {}
}
