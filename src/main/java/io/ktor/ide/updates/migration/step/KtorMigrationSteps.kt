/*
 * Builds the ordered steps for migrating one module from a single migration descriptor. The
 * dependency update always comes first. When no major-version change is involved it is the only
 * step; otherwise one structural replacement per descriptor entry follows, then an imports update.
 */
@file:JvmName("KtorMigrationStepKt")

package io.ktor.ide.updates.migration.step

import io.ktor.ide.initializr.json.KtorMigrationUtil
import io.ktor.ide.utils.KtorVersionModel

fun getMigrationStepsForModule(
    migration: KtorMigrationUtil,
    dependencyService: BuildDependencyService,
    availableVersion: KtorVersionModel,
    currentVersion: KtorVersionModel
): List<KtorMigrationStep> {
    // Positional destructuring, so the names must follow KtorMigrationUtil's component order.
    val (ktorVersion, dependencyMap, dependencyForClass, importForDeclaration, importMap, structuralReplacements) = migration
    val updateDependencies = UpdateDependencies(dependencyForClass, dependencyMap, dependencyService, availableVersion)

    if (migrateOnlyDeps(availableVersion, currentVersion, KtorVersionModel.parseVersion(ktorVersion))) {
        return listOf(updateDependencies)
    }

    val updateDeclarations = structuralReplacements.map { replacementDescriptor ->
        UpdateDeclarations(replacementDescriptor)
    }

    val updateImports = UpdateImports(importForDeclaration, importMap)

    return listOf(
        updateDependencies,
        *updateDeclarations.toTypedArray(),
        updateImports
    )
}

private fun migrateOnlyDeps(
    maxAvailable: KtorVersionModel,
    current: KtorVersionModel,
    migrationForVersion: KtorVersionModel?
): Boolean {
    // True when the newest available version, or the version this migration is for, has the
    // current major; e.g. current 2.x with available 2.y updates dependencies only. A null parsed
    // version leaves only the first test.
    return maxAvailable.major == current.major ||
        (migrationForVersion != null && migrationForVersion.major == current.major)
}
