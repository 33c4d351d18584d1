package io.ktor.ide.updates.migration.step

import com.intellij.buildsystem.model.unified.UnifiedCoordinates
import com.intellij.buildsystem.model.unified.UnifiedDependency
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.module.Module
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.impl.cache.CacheManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.UsageSearchContext
import io.ktor.ide.KtorStarterBundle
import io.ktor.ide.getKotlinRestrictedScope
import io.ktor.ide.utils.KtorVersionModel
import org.jetbrains.kotlin.idea.base.facet.isTestModule

private const val KTOR_GROUP = "io.ktor"

/**
 * Migration step that adds dependencies required by classes the module uses and retargets or drops
 * existing ones. dependencyForClass maps a fully qualified class name to a dependency string, and
 * dependencyMap maps "group:artifact" to its replacement string.
 */
@Suppress("TooManyFunctions", "LongParameterList")
class UpdateDependencies(
    private val dependencyForClass: Map<String, String>,
    private val dependencyMap: Map<String, String>,
    private val dependencyService: BuildDependencyService,
    private val maxAvailableFrameworkVersion: KtorVersionModel,
) : KtorMigrationStep {
    override val name: String = KtorStarterBundle.message("ktor.progress.text.updating.ktor.dependencies")

    /**
     * Only reads project state here; the returned Runnable performs the build-file edits, adding
     * new dependencies before updating or removing existing ones.
     */
    override suspend fun prepare(module: Module): Runnable {
        val project = module.project
        val newKtorVersion = maxAvailableFrameworkVersion.toString()

        // smartReadAction waits until indexing is done, since the class lookup and word-index
        // search below need indices.
        val (requiredNewDeps, depsToChange) = smartReadAction(project) {
            getRequiredNewDependencies(module, newKtorVersion) to
                updateDependenciesForModule(newKtorVersion, module)
        }

        return Runnable {
            for (newDep in requiredNewDeps) {
                dependencyService.addDependency(module, newDep)
            }
            for ((from, to) in depsToChange) {
                // A null target means stringToDep rejected the mapped string, so the old
                // dependency is removed instead of rewritten.
                if (to != null) {
                    dependencyService.updateDependency(module, from, to)
                } else {
                    dependencyService.removeDependency(module, from)
                }
            }
        }
    }

    private fun getRequiredNewDependencies(
        module: Module,
        newKtorVersion: String
    ): Set<UnifiedDependency> {
        // The boolean includes test dependencies and libraries in the search scope.
        val moduleScope = module.getModuleWithDependenciesAndLibrariesScope(true)
        // Keep only classes that are resolvable from the module and mentioned in its Kotlin sources
        return dependencyForClass
            .filterKeys { classFqName ->
                val classInDeps = JavaPsiFacade.getInstance(module.project)
                    .findClass(
                        classFqName,
                        moduleScope
                    ) != null
                // The word index matches single identifiers, so "a.b.Foo" is searched as "Foo"; a
                // file mentioning any other class named Foo also counts.
                val classSimpleName = classFqName.split(".").last()
                val classNamePresent = CacheManager.getInstance(module.project).getFilesWithWord(
                    classSimpleName, UsageSearchContext.IN_CODE, getKotlinRestrictedScope(GlobalSearchScope.moduleScope(module)), true
                ).isNotEmpty()
                classInDeps && classNamePresent
            }
            .values
            .asSequence()
            .mapNotNull { stringToDep(it, newKtorVersion) }
            .map {
                // The scope depends only on the module's test flag, not on the scope of any
                // existing Ktor dependency.
                val scope = if (module.isTestModule) "testImplementation" else "implementation"
                UnifiedDependency(it, scope)
            }
            .toSet()
    }

    private fun updateDependenciesForModule(
        newKtorVersion: String,
        module: Module,
    ): List<Pair<UnifiedDependency, UnifiedDependency?>> = dependencyService
        .declaredDependencies(module)
        .asSequence()
        .map { it.unifiedDependency }
        .fold(mutableListOf<Pair<UnifiedDependency, UnifiedDependency?>>()) { acc, existingDep ->
            val currentCoordinates = depToString(existingDep.coordinates)
            // Any io.ktor artifact without a mapping is re-emitted with its own group and artifact
            // at the new version, so every Ktor dependency gets bumped.
            if (currentCoordinates in dependencyMap || existingDep.coordinates.groupId == KTOR_GROUP) {
                val newCoordinates = stringToDep(
                    dependencyMap[currentCoordinates] ?: currentCoordinates,
                    newKtorVersion
                )
                val newDep = newCoordinates
                    ?.let { UnifiedDependency(it, existingDep.scope) }
                // Only matched dependencies are collected; all others stay untouched.
                acc.add(existingDep to newDep)
            }
            acc
        }
}

/**
 * Drops the version, e.g. group "io.ktor", artifact "ktor-client-core" gives
 * "io.ktor:ktor-client-core", the key format used by dependencyMap.
 */
fun depToString(dependency: UnifiedCoordinates): String = "${dependency.groupId}:${dependency.artifactId}"

/**
 * "g:a" with newKtorVersion "3.0.0" yields g:a:3.0.0; "g:a:1.2" keeps version 1.2; any other part
 * count, including a single part, returns null.
 */
fun stringToDep(dependencyString: String, newKtorVersion: String): UnifiedCoordinates? {
    val parts = dependencyString.split(":")
    return when (parts.size) {
        2 -> UnifiedCoordinates(parts[0], parts[1], newKtorVersion)
        3 -> UnifiedCoordinates(parts[0], parts[1], parts[2])
        else -> null
    }
}
