/*
 * Maps a dependency string to coordinates at the new Ktor version, or to null.
 */
package io.ktor.initializr.intellij.updates.migration

import com.intellij.buildsystem.model.unified.UnifiedCoordinates

internal class ToNewCoordinates(private val newKtorVersion: String) : (String) -> UnifiedCoordinates? {
    override fun invoke(dependencyString: String): UnifiedCoordinates? = stringToDep(dependencyString, newKtorVersion)
}
