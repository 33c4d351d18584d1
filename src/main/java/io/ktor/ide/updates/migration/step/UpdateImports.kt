/*
 * Moves a module's Kotlin imports to new paths in two phases. First, prepare runs smart read
 * actions that find the module's Kotlin files containing the word "ktor" and compute a new import
 * set for each one with ImportsUpdater. Then the Runnable it returns writes those sets back. Files
 * are held by smart pointers, so the write phase can skip files that no longer resolve.
 */
package io.ktor.ide.updates.migration.step

import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.impl.cache.CacheManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.UsageSearchContext
import io.ktor.ide.KtorStarterBundle
import io.ktor.ide.getKotlinRestrictedScope
import org.jetbrains.kotlin.idea.base.codeInsight.KotlinOptimizeImportsFacility
import org.jetbrains.kotlin.idea.formatter.commitAndUnblockDocument
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.resolve.ImportPath

/**
 * Files are found by a word-index lookup on this word (the index holds single identifiers, as the
 * ktor of io.ktor imports), then narrowed to KtFile; non-Kotlin matches are dropped.
 */
private const val FILE_WITH_KTOR_WORD = "ktor"

class UpdateImports(
    private val importForDeclaration: Map<String, String>,
    private val importMap: Map<String, String>
): KtorMigrationStep {

    override val name: String = KtorStarterBundle.message("ktor.progress.text.updating.imports")

    override suspend fun prepare(module: Module): Runnable {
        val project = module.project
        // Each file gets its own read action, and its pointer becomes the key for the import set
        // computed for it.
        val newImportsForFile = findFilesWithKtor(project, module).associateWith {
            updateImportsForFile(project, it)
        }

        // The Runnable edits PSI, which the platform only allows inside a write action.
        return Runnable {
            newImportsForFile.forEach { (filePointer, newImports) ->
                val file = filePointer.element ?: return@forEach
                KotlinOptimizeImportsFacility.getInstance().replaceImports(file, newImports)
                // The file is reformatted after its imports are replaced. Committing then brings
                // the document in line with the PSI.
                CodeStyleManager.getInstance(project).reformat(file)
                file.commitAndUnblockDocument()
            }
        }
    }

    private suspend fun findFilesWithKtor(
        project: Project,
        module: Module
    ): List<SmartPsiElementPointer<KtFile>> = smartReadAction(project) {
        // The final true makes the word match case-sensitive.
        CacheManager.getInstance(project).getFilesWithWord(
            FILE_WITH_KTOR_WORD, UsageSearchContext.IN_CODE,
            getKotlinRestrictedScope(GlobalSearchScope.moduleScope(module)),
            true
        ).mapNotNull { it as? KtFile }.map(SmartPointerManager::createPointer)
    }

    private suspend fun updateImportsForFile(
        project: Project,
        filePointer: SmartPsiElementPointer<KtFile>
    ): Set<ImportPath> = smartReadAction(project) {
        val file = filePointer.element ?: return@smartReadAction emptySet()
        val updater = ImportsUpdater(file.importDirectives.mapNotNull { it.importPath })
        // Declaration-based updates come first, so importMap renames then apply to their output
        // too.
        updater.updateImportsByDeclaration(file, importForDeclaration)

        importMap.forEach { (old, new) ->
            updater.replaceImport(old, new)
        }

        updater.getNewImports()
    }
}
