/*
 * Narrows the platform's DependencyModifierService to the build-file operations the migration
 * steps use: listing a module's declared dependencies, adding, removing or replacing one, and
 * adding a repository. forProject looks up the project's service once and returns an anonymous
 * implementation that forwards every call unchanged. Steps take this interface instead of the
 * platform service, so a different implementation can be passed in.
 */
package io.ktor.ide.updates.migration.step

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
    fun updateDependency(module: Module, old: UnifiedDependency, new: UnifiedDependency)
    fun addRepository(module: Module, unifiedDependencyRepository: UnifiedDependencyRepository)

    companion object {
        // Each call creates a new wrapper whose only state is the service looked up for this
        // project.
        fun forProject(project: Project): BuildDependencyService = object : BuildDependencyService {
            // Looked up once when the wrapper is built, and reused by every forwarding call that
            // follows.
            private val dependencyServiceImpl: DependencyModifierService = DependencyModifierService.getInstance(project)

            override fun declaredDependencies(module: Module) = dependencyServiceImpl.declaredDependencies(module)
            override fun addDependency(module: Module, newDep: UnifiedDependency) = dependencyServiceImpl.addDependency(module, newDep)
            override fun removeDependency(module: Module, from: UnifiedDependency) = dependencyServiceImpl.removeDependency(module, from)
            override fun updateDependency(module: Module, old: UnifiedDependency, new: UnifiedDependency) = dependencyServiceImpl.updateDependency(module, old, new)
            override fun addRepository(module: Module, unifiedDependencyRepository: UnifiedDependencyRepository) =
                dependencyServiceImpl.addRepository(module, unifiedDependencyRepository)
        }
    }
}
