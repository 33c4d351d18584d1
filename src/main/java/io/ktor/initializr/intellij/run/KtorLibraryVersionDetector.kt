/*
 * Finds the highest Kotlin stdlib or Ktor version among the libraries of a module or project.
 * Library names are cut to the part after ": ". For a given coordinate prefix, the names starting
 * with it are parsed at their third colon-separated field, and the largest version is kept. Both
 * the name lists and the prefix-to-version maps are cached per module or project and are
 * invalidated when ProjectRootManager reports a change. When the system property
 * ktor.version.testing is set, it overrides Ktor detection.
 */
package io.ktor.initializr.intellij.run

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.OrderEnumerator
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.roots.libraries.Library
import com.intellij.openapi.roots.libraries.LibraryTablesRegistrar
import com.intellij.openapi.util.UserDataHolder
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.util.containers.ConcurrentFactoryMap
import io.ktor.ide.utils.KtorVersionModel
import org.jetbrains.kotlin.tools.projectWizard.core.buildList

private const val BUILD_SYSTEM_AND_LIBRARY_NAME_DELIMITER = ": "
private const val KOTLIN_PREFIX = "org.jetbrains.kotlin:kotlin-stdlib"
private const val KTOR_VERSION_TESTING = "ktor.version.testing"
private const val KTOR_PREFIX = "io.ktor:ktor"

/**
 * Keeps what follows the first ": ". A name without that delimiter is returned whole, and a null
 * name stays null.
 */
private fun Library.extractName() =
    name?.substringAfter(BUILD_SYSTEM_AND_LIBRARY_NAME_DELIMITER)

/**
 * For a name shaped group:artifact:version, only the third field is parsed. A name with fewer than
 * three fields gives null.
 */
private fun extractVersion(libraryName: String): KtorVersionModel? =
    libraryName.split(':').getOrNull(2)?.let { KtorVersionModel.Companion.parseVersion(it) }

private fun <T> getCachedValue(project: Project, dataHolder: UserDataHolder, valueProvider: CachedValueProvider<T>): T =
    CachedValuesManager.getManager(project).getCachedValue(dataHolder, valueProvider)

private fun <T> getCachedValue(project: Project, valueProvider: CachedValueProvider<T>): T =
    getCachedValue(project, project, valueProvider)

private fun <T> getCachedValue(module: Module, valueProvider: CachedValueProvider<T>): T =
    getCachedValue(module.project, module, valueProvider)

private fun findLibraries(module: Module): List<String> = getCachedValue(module) {
    CachedValueProvider.Result.create(
        buildList {
            OrderEnumerator.orderEntries(module).forEachLibrary { library ->
                addIfNotNull(library.extractName())
                // Returning true keeps the enumeration going over every library.
                true
            }
        },
        ProjectRootManager.getInstance(module.project)
    )
}

private fun findLibraries(project: Project): List<String> = getCachedValue(project) {
    CachedValueProvider.Result.create(
        LibraryTablesRegistrar.getInstance().getLibraryTable(project).libraries.mapNotNull { library ->
            library.extractName()
        },
        ProjectRootManager.getInstance(project)
    )
}

/**
 * Values come from this lambda when a prefix is looked up. The result is null when no matching
 * name yields a parsable version.
 */
private fun createMaxVersionMap(libraries: List<String>) = ConcurrentFactoryMap.createMap<String, KtorVersionModel?> { prefix ->
    libraries
        .filter { it.startsWith(prefix) }
        .mapNotNull { extractVersion(it) }
        .maxOrNull()
}

private fun getLibraryMaxVersionMap(module: Module) = getCachedValue(module) {
    CachedValueProvider.Result.create(
        createMaxVersionMap(findLibraries(module)),
        ProjectRootManager.getInstance(module.project)
    )
}

private fun getLibraryMaxVersionMap(project: Project) = getCachedValue(project) {
    CachedValueProvider.Result.create(
        createMaxVersionMap(findLibraries(project)),
        ProjectRootManager.getInstance(project)
    )
}

fun detectMaxKotlinVersion(module: Module): KtorVersionModel? =
    getLibraryMaxVersionMap(module)[KOTLIN_PREFIX]

private fun detectTestingKtorVersion(): KtorVersionModel? =
    System.getProperty(KTOR_VERSION_TESTING)?.let { KtorVersionModel.parseVersion(it) }

/**
 * The testing property wins. Otherwise the module's libraries are searched with the prefix
 * io.ktor:ktor, which matches every artifact whose name starts with ktor.
 */
fun detectMaxKtorVersion(module: Module): KtorVersionModel? =
    detectTestingKtorVersion()
        ?: getLibraryMaxVersionMap(module)[KTOR_PREFIX]

fun detectMaxKtorVersion(project: Project): KtorVersionModel? =
    detectTestingKtorVersion()
        ?: getLibraryMaxVersionMap(project)[KTOR_PREFIX]
