/*
 * What both migration paths share: the EAP repository, which modules can migrate and to what, the gear's migration of
 * the chosen modules, and the walks the notification's migration makes over the project's Kotlin files.
 */
package io.ktor.ide.updates

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.search.FileTypeIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import io.ktor.ide.KtorStarterBundle
import io.ktor.ide.detectMaxKtorVersion
import io.ktor.ide.hasKtorLibrary
import io.ktor.ide.initializr.KtorGeneratorWebAPIImpl
import io.ktor.ide.plugins.add.KtorPluginsService
import io.ktor.ide.updates.migration.step.BuildDependencyService
import io.ktor.ide.updates.migration.step.getMigrationStepsForModule
import io.ktor.ide.utils.KtorVersionModel
import org.jetbrains.kotlin.idea.KotlinFileType
import org.jetbrains.kotlin.idea.base.facet.isMultiPlatformModule
import org.jetbrains.kotlin.idea.core.util.toPsiFile
import org.jetbrains.kotlin.idea.references.mainReference
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtNameReferenceExpression
import org.jetbrains.kotlin.psi.KtNamedDeclaration
import org.jetbrains.kotlin.psi.referenceExpressionRecursiveVisitor
import org.jetbrains.kotlin.idea.util.projectStructure.allModules

/** A version with this in it is a pre-release, published in the EAP repository. */
internal const val KTOR_EAP_DEP_SUFFIX = "-"

internal const val KTOR_EAP_MAVEN_REPO = "https://maven.pkg.jetbrains.space/public/p/ktor/eap/"

/** Whether the module is a Kotlin multiplatform one, which the migration leaves alone. */
internal fun Module.isMppModule(): Boolean = isMultiPlatformModule

/** The newest Ktor version the generator offers, when some Ktor module of [project] is below it; else null. */
fun getMigrationVersionIfNeeded(project: Project): KtorVersionModel? {
    val newest = KtorPluginsService.getMaxAvailableKtorVersion() ?: return null
    return newest.takeIf { project.allModules().any { it.hasKtorLibrary() && (detectMaxKtorVersion(it) ?: return@any false) < newest } }
}

/** The Ktor modules, not multiplatform, whose Ktor version is below [version]. */
fun Project.modulesAvailableForMigration(version: KtorVersionModel): List<Module> = allModules().filter { module ->
    module.hasKtorLibrary() && !module.isMppModule() && (detectMaxKtorVersion(module) ?: return@filter false) < version
}

/**
 * Migrates [modules] to [version] under a modal progress: fetches the latest migration (a failure is reported as a
 * network error), then migrates the modules of each current Ktor version with their steps, measured.
 */
fun tryPerformMigration(project: Project, modules: List<Module>, version: KtorVersionModel) =
    runWithModalProgressBlocking(project, KtorStarterBundle.message("ktor.migration.progress.title", version)) {
        val migration = KtorGeneratorWebAPIImpl().getLatestMigration()
        if (migration == null) {
            MigrationStatus.NETWORK_ERROR.report(project)
            return@runWithModalProgressBlocking
        }
        val dependencyService = BuildDependencyService.forProject(project)
        for ((currentVersion, modulesOfVersion) in modules.groupBy { detectMaxKtorVersion(it) }) {
            currentVersion ?: continue
            val steps = getMigrationStepsForModule(migration, dependencyService, version, currentVersion)
            fusStatisticsForMigration(currentVersion, version) {
                KtorMigrator(project, steps, version).startMigration(modulesOfVersion)
            }
        }
    }

/** Runs [block] for the migration's searches, which pass their own scopes; its value. */
inline fun <T> withKtorSearchScopeChange(@Suppress("UNUSED_PARAMETER") project: Project, block: () -> T): T = block()

/**
 * Each name reference in the project's Kotlin files whose simple name is one of [names] and that resolves to a
 * declaration: that declaration, and the reference.
 */
fun Project.mappedDeclarations(names: Set<String>): List<Pair<KtNamedDeclaration, KtElement>> {
    val result = mutableListOf<Pair<KtNamedDeclaration, KtElement>>()
    for (vFile in FileTypeIndex.getFiles(KotlinFileType.INSTANCE, GlobalSearchScope.projectScope(this))) {
        val file = vFile.toPsiFile(this) as? KtFile ?: continue
        file.acceptChildren(referenceExpressionRecursiveVisitor { expression ->
            if (expression is KtNameReferenceExpression && expression.referencedName in names) {
                (expression.mainReference.resolve() as? KtNamedDeclaration)?.let { result += it to expression }
            }
        })
    }
    return result
}
