/*
 * Computes the list of modules that a migration should act on, for use as a read computation.
 */
package io.ktor.ide.updates

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable

import io.ktor.ide.hasKtorLibrary

import org.jetbrains.kotlin.idea.util.projectStructure.allModules

class PerformRefactoringsReadAction(
    private val migrateFullProject: Boolean,
    private val project: Project,
    private val module: Module
) : Computable<List<Module>> {
    // Either every module using Ktor, or only the given one
    override fun compute(): List<Module> = if (migrateFullProject)
        /**
         * Only modules that have the Ktor library are kept. If no module uses Ktor the result is
         * empty, and the given module is not added back.
         */
        project.allModules().filter { module -> module.hasKtorLibrary() }
    else
        listOf(module)
}
