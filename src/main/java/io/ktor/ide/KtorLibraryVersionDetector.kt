/*
 * Finds the highest library version visible to a module or project, such as Ktor or the Kotlin
 * stdlib, from the Maven coordinates of its libraries. Library lists and version maps are cached
 * through CachedValuesManager on the module or project, with ProjectRootManager as the dependency,
 * so they are recomputed after root changes. Each version map fills lazily, one prefix at a time,
 * on first lookup. A system property, when it parses, replaces the detected Ktor version.
 */
package io.ktor.ide

import com.intellij.java.library.MavenCoordinates
import com.intellij.java.library.mavenCoordinates
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.OrderEnumerator
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.roots.libraries.LibraryTablesRegistrar
import com.intellij.openapi.util.UserDataHolder
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.util.containers.ConcurrentFactoryMap
import io.ktor.ide.utils.KtorVersionModel

private const val KTOR_PREFIX = "io.ktor:ktor"

private const val KOTLIN_PREFIX = "org.jetbrains.kotlin:kotlin-stdlib"

internal const val KTOR_SERVER_PREFIX = "io.ktor:ktor-server"

internal const val KTOR_CLIENT_PREFIX = "io.ktor:ktor-client"

private const val KTOR_VERSION_TESTING = "ktor.version.testing"

fun <T> getCachedValue(project: Project, dataHolder: UserDataHolder, valueProvider: CachedValueProvider<T>): T {
    return CachedValuesManager.getManager(project).getCachedValue(dataHolder, valueProvider)
}

/**
 * Libraries without Maven coordinates are skipped.
 */
private fun findLibraries(module: Module): Collection<MavenCoordinates> = getCachedValue(module.project, module) {
    val libs = ArrayList<MavenCoordinates>()

    OrderEnumerator.orderEntries(module).forEachLibrary { lib ->
        lib.mavenCoordinates?.let { libs.add(it) }
        // Returning true keeps the enumeration going past this library.
        true
    }

    CachedValueProvider.Result.create(libs.toList(), ProjectRootManager.getInstance(module.project))
}

/**
 * Reads only the project-level library table, not libraries attached to single modules.
 */
private fun findLibraries(project: Project): Collection<MavenCoordinates> = getCachedValue(project, project) {
    val libs = LibraryTablesRegistrar.getInstance().getLibraryTable(project).libraries.mapNotNull {
        it.mavenCoordinates
    }
    CachedValueProvider.Result.create(libs, ProjectRootManager.getInstance(project))
}

// Keys have the form "group:artifactPrefix"; each value is the highest version among matching libraries.
private fun createMaxVersionMap(libraries: Collection<MavenCoordinates>) =
    ConcurrentFactoryMap.createMap<String, KtorVersionModel?> {
        // A key needs at least one colon, or destructuring throws; "io.ktor:ktor-server" gives
        // group "io.ktor" and artifact prefix "ktor-server", which matches ktor-server-core but
        // not ktor-client-core.
        val (group, module) = it.split(":")
        libraries.filter { it.groupId == group && it.artifactId.startsWith(module) }.mapNotNull {
            // Versions that fail to parse are dropped, so the entry is null when none parse or
            // nothing matches.
            KtorVersionModel.parseVersion(it.version)
        }.maxOrNull()
    }

/**
 * The cached value is the lazy map itself, so entries computed for earlier prefixes are reused
 * until project roots change.
 */
private fun getLibraryMaxVersionMap(module: Module): Map<String, KtorVersionModel?> =
    getCachedValue(module.project, module) {
        CachedValueProvider.Result.create(
            createMaxVersionMap(findLibraries(module)),
            ProjectRootManager.getInstance(module.project)
        )
    }

private fun getLibraryMaxVersionMap(project: Project): Map<String, KtorVersionModel?> =
    getCachedValue(project, project) {
        CachedValueProvider.Result.create(
            createMaxVersionMap(findLibraries(project)),
            ProjectRootManager.getInstance(project)
        )
    }

fun detectMaxKotlinVersion(module: Module): KtorVersionModel? = getLibraryMaxVersionMap(module)[KOTLIN_PREFIX]

private fun detectTestingKtorVersion(): KtorVersionModel? = System.getProperty(KTOR_VERSION_TESTING)
    ?.let { KtorVersionModel.parseVersion(it) }

/**
 * The testing property takes precedence over any detected library.
 */
fun detectMaxKtorVersion(module: Module): KtorVersionModel? = detectTestingKtorVersion()
    ?: getLibraryMaxVersionMap(module)[KTOR_PREFIX]

fun detectMaxKtorVersion(project: Project): KtorVersionModel? = detectTestingKtorVersion()
    ?: getLibraryMaxVersionMap(project)[KTOR_PREFIX]

/** The highest version among the module's libraries whose `group:artifact` starts with [prefix]. */
internal fun detectMaxVersion(module: Module, prefix: String): KtorVersionModel? = getLibraryMaxVersionMap(module)[prefix]

internal fun detectMaxVersion(project: Project, prefix: String): KtorVersionModel? = getLibraryMaxVersionMap(project)[prefix]

/**
 * The same override applies here, so under the testing property the server version equals the
 * general Ktor version.
 */
fun Module.getKtorServerVersion(): KtorVersionModel? = detectTestingKtorVersion()
    ?: detectMaxVersion(this, KTOR_SERVER_PREFIX)
