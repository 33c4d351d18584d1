/*
 * Queues the dependency replacements a migration requires, pairing each matched existing
 * dependency with its new one.
 */
package io.ktor.initializr.intellij.updates.migration

import com.intellij.buildsystem.model.unified.UnifiedDependency
import io.ktor.ide.initializr.json.KtorMigrationUtil

internal class QueueDependencyChange(
    private val migration: KtorMigrationUtil,
    private val newKtorVersion: String,
    private val depsToChange: MutableList<Pair<UnifiedDependency, UnifiedDependency?>>
) : (UnifiedDependency) -> Unit? {
    /**
     * Dependencies whose coordinates have no key in dependencyMap return null and queue nothing.
     */
    override fun invoke(existingDep: UnifiedDependency): Unit? = migration.dependencyMap[depToString(existingDep.coordinates)]?.let {
        // The new dependency keeps the old scope; if stringToDep yields null, the pair is queued
        // with a null replacement.
        val newDep = stringToDep(it, newKtorVersion)?.let { coordinates ->
            UnifiedDependency(coordinates, existingDep.scope)
        }
        depsToChange.add(existingDep to newDep)
        Unit
    }
}
