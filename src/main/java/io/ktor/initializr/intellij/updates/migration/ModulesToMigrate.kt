/*
 * Picks the modules to migrate: every module with the Ktor library when migrating the full
 * project, otherwise only the given module.
 */
package io.ktor.initializr.intellij.updates.migration

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import io.ktor.initializr.intellij.run.hasKtorLibrary
import org.jetbrains.kotlin.idea.util.projectStructure.allModules

class ModulesToMigrate<T>(
    private val migrateFullProject: Boolean,
    private val project: Project,
    private val module: Module
) : Computable<T> {
    override fun compute(): T {
        // The cast is unchecked, so callers must use T as a list of modules, or the failure
        // appears where the result is used.
        @Suppress("UNCHECKED_CAST")
        return (if (migrateFullProject) project.allModules().filter { it.hasKtorLibrary() }
        else listOf(module)) as T
    }
}
