/*
 * A named step whose prepare computes changes and returns a Runnable applying them.
 */
package io.ktor.ide.updates.migration.step

import com.intellij.openapi.module.Module

interface KtorMigrationStep {
    val name: String
    suspend fun prepare(module: Module): Runnable
}
