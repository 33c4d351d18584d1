/*
 * Reads and changes a module's declared build dependencies and repositories through a small
 * interface. forProject returns an anonymous implementation that looks up the project's
 * DependencyModifierService once and passes each call to it unchanged, with the same module and
 * arguments. Code that uses this interface, such as the migration service, can therefore work with
 * it instead of the platform service directly.
 */
package io.ktor.initializr.intellij.updates.migration

import com.intellij.buildsystem.model.DeclaredDependency
import com.intellij.buildsystem.model.unified.UnifiedDependency
import com.intellij.buildsystem.model.unified.UnifiedDependencyRepository
import com.intellij.externalSystem.DependencyModifierService
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

interface BuildDependencyService {
    fun declaredDependencies(module: Module): List<DeclaredDependency>
    fun addDependency(module: Module, newDep: UnifiedDependency)
    fun removeDependency(module: Module, from: UnifiedDependency)
    fun addRepository(module: Module, unifiedDependencyRepository: UnifiedDependencyRepository)

    companion object {
        fun forProject(project: Project): BuildDependencyService = object : BuildDependencyService {
            // The platform service is looked up once for each forProject call, and every method of
            // this wrapper reuses it. Each call to forProject builds a new wrapper.
            private val dependencyServiceImpl = DependencyModifierService.getInstance(project)

            override fun declaredDependencies(module: Module): List<DeclaredDependency> {
                return dependencyServiceImpl.declaredDependencies(module)
            }

            override fun addDependency(module: Module, newDep: UnifiedDependency) {
                dependencyServiceImpl.addDependency(module, newDep)
            }

            // The from parameter is the dependency to be removed from the module's build file.
            override fun removeDependency(module: Module, from: UnifiedDependency) {
                dependencyServiceImpl.removeDependency(module, from)
            }

            override fun addRepository(module: Module, unifiedDependencyRepository: UnifiedDependencyRepository) {
                dependencyServiceImpl.addRepository(module, unifiedDependencyRepository)
            }
        }
    }
}
