/*
 * Adds and optimizes the imports of a Kotlin file, for the platform the file is compiled for.
 */
package io.ktor.ide.updates

import org.jetbrains.kotlin.idea.base.codeInsight.KotlinOptimizeImportsFacility
import org.jetbrains.kotlin.idea.util.ImportInsertHelperImpl
import org.jetbrains.kotlin.name.FqName
import org.jetbrains.kotlin.platform.TargetPlatform
import org.jetbrains.kotlin.platform.jvm.isJvm
import org.jetbrains.kotlin.psi.KtFile

interface KtImportOptimizer {
    /** Imports [fqName] into [file]; a name ending in `.*` imports all under it. */
    fun addImport(file: KtFile, fqName: String)

    fun optimize(file: KtFile)
}

private object JvmImportOptimizer : KtImportOptimizer {
    override fun addImport(file: KtFile, fqName: String) {
        val allUnder = fqName.endsWith(".*")
        ImportInsertHelperImpl.addImport(file.project, file, FqName(fqName.removeSuffix(".*")), allUnder)
    }

    /** The file's imports, each once, in their order. */
    override fun optimize(file: KtFile) {
        KotlinOptimizeImportsFacility.getInstance().replaceImports(file, file.importDirectives.mapNotNull { it.importPath }.distinct())
    }
}

/** The import optimizer of this platform: one for the JVM, none elsewhere. */
fun TargetPlatform.findOptimizerExtension(): KtImportOptimizer? = if (isJvm()) JvmImportOptimizer else null
