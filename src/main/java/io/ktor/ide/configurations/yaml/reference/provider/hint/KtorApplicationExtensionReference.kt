/*
 * Resolves a YAML value such as a dotted module-function path to a top-level Kotlin extension
 * function whose receiver is Application, and supplies completion variants in the same dotted
 * form. Both methods search the top-level-extensions-by-receiver index within the element's
 * module, its dependencies and libraries, and keep only declarations whose file imports a package
 * listed in KTOR_APPLICATION_PACKAGES. The path is built as package, file name with ".kt" replaced
 * by "Kt", then function name.
 */
package io.ktor.ide.configurations.yaml.reference.provider.hint

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceBase
import org.jetbrains.kotlin.idea.base.util.module
import org.jetbrains.kotlin.idea.stubindex.KotlinTopLevelExtensionsByReceiverTypeIndex
import org.jetbrains.kotlin.psi.KtCallableDeclaration

/**
 * Passing false makes the reference hard, so an unresolved value is reported rather than ignored.
 */
class KtorApplicationExtensionReference(yamlElement: PsiElement, range: TextRange) :
    PsiReferenceBase<PsiElement>(yamlElement, range, false) {
    override fun resolve(): PsiElement? {
        val module = element.module ?: return null
        val searchScope = module.getModuleWithDependenciesAndLibrariesScope(false) ?: return null

        val methodFqName = value
        // Only the last segment keys the index lookup; for "com.example.ApplicationKt.module" the
        // key name is "module", and the full text is checked afterwards.
        val methodName = methodFqName.split(".").last()

        // Index keys have the form "<receiver type>\n<callable name>"
        return KotlinTopLevelExtensionsByReceiverTypeIndex.Helper.get(
            "Application\n$methodName",
            element.project,
            searchScope
        ).asSequence()
            .firstOrNull { declaration ->
                val declarationFile = declaration.containingKtFile
                // Stripping ".Application" from imported names turns an Application class import
                // into its package so it can be compared with KTOR_APPLICATION_PACKAGES.
                val importsInFile = declarationFile.importDirectives.mapNotNull { it.importedFqName?.asString()?.removeSuffix(".Application") }

                val packageFqName = declarationFile.packageFqName
                // "Application.kt" becomes "ApplicationKt"; every ".kt" occurrence in the name is
                // replaced.
                val fileClassName = declarationFile.name.replace(".kt", "Kt")
                val candidateMethodName = declaration.name
                // The first declaration in index order that passes both checks wins; if none does,
                // resolve returns null.
                methodFqName == "$packageFqName.$fileClassName.$candidateMethodName" &&
                    KTOR_APPLICATION_PACKAGES.any { importsInFile.contains(it) }
            }
    }

    override fun getVariants(): Array<Any> {
        val module = element.module ?: return arrayOf()
        val searchScope = module.getModuleWithDependenciesAndLibrariesScope(false) ?: return arrayOf()

        val result = arrayListOf<Any>()

        KotlinTopLevelExtensionsByReceiverTypeIndex.Helper.processAllElements(
            element.project,
            searchScope,
            { key ->
                key.startsWith("Application\n")
            }
        ) { declaration: KtCallableDeclaration ->
            val declarationFile = declaration.containingKtFile
            val importsInFile = declarationFile.importDirectives.mapNotNull { it.importedFqName?.asString()?.removeSuffix(".Application") }
            if (KTOR_APPLICATION_PACKAGES.any { importsInFile.contains(it) }) {
                val packageFqName = declarationFile.packageFqName
                val fileClassName = declarationFile.name.replace(".kt", "Kt")
                val candidateMethodName = declaration.name
                result.add("$packageFqName.$fileClassName.$candidateMethodName")
            }
            // Returning true keeps the index walk going over all remaining declarations.
            true
        }

        return result.toTypedArray()
    }
}
