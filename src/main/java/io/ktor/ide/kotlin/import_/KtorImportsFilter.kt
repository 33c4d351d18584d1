/*
 * Decides per Kotlin file whether the Kotlin plugin may add imports on its own. It does so only
 * when the project setting allows it, the file already imports something under io.ktor, and its
 * module has a Ktor server or client library.
 */
package io.ktor.ide.kotlin.import_

import io.ktor.ide.hasKtorServerOrClientLibrary
import io.ktor.ide.settings.KtorSettings
import org.jetbrains.kotlin.idea.base.util.module
import org.jetbrains.kotlin.idea.util.KotlinAutoImportsFilter
import org.jetbrains.kotlin.name.FqName
import org.jetbrains.kotlin.name.isSubpackageOf
import org.jetbrains.kotlin.psi.KtFile

private val KTOR_PACKAGE = FqName("io.ktor")

private fun containsKtorImports(file: KtFile): Boolean {
    // A missing import list or an import without a name counts as no Ktor import.
    return file.importList?.imports?.any {
        it.importedFqName?.isSubpackageOf(KTOR_PACKAGE) == true
    } ?: false
}

fun enableAutoImport(file: KtFile): Boolean {
    val project = file.project
    // The && chain stops at the setting, so the import scan and module lookup run only when it is
    // on.
    return KtorSettings.getInstance(project).autoAddImports
            && containsKtorImports(file)
            && file.module.hasKtorServerOrClientLibrary()
}

/**
 * Lets the Kotlin plugin add imports on its own in the files that [enableAutoImport] accepts.
 */
class KtorImportsFilter : KotlinAutoImportsFilter {
    override fun forceAutoImportForFile(file: KtFile): Boolean = enableAutoImport(file)
}
