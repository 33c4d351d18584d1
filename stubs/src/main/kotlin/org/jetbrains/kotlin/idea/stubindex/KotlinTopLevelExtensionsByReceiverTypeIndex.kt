// Stand-in for the Kotlin plugin's index of top-level extension callables by receiver type: its keys are
// "<receiver type's short name>\n<callable name>", read from the Kotlin stand-in trees of the scope's files
// (trees that tests give; a Kotlin file read from disk has none).
package org.jetbrains.kotlin.idea.stubindex

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import org.jetbrains.kotlin.psi.KtCallableDeclaration
import org.jetbrains.kotlin.psi.KtFile

class KotlinTopLevelExtensionsByReceiverTypeIndex {
    object Helper {
        private fun entries(project: Project, scope: GlobalSearchScope): List<Pair<String, KtCallableDeclaration>> =
            PsiManager.getInstance(project).findFiles(scope).filterIsInstance<KtFile>()
                .flatMap { it.declarations }.filterIsInstance<KtCallableDeclaration>()
                .mapNotNull { declaration ->
                    declaration.receiverTypeReference?.let { "${it.text.substringAfterLast('.')}\n${declaration.name}" to declaration }
                }

        fun get(key: String, project: Project, scope: GlobalSearchScope): Collection<KtCallableDeclaration> =
            entries(project, scope).filter { it.first == key }.map { it.second }

        /** Hands [processor] the declarations whose key [keyFilter] admits, until it answers false. */
        fun processAllElements(
            project: Project,
            scope: GlobalSearchScope,
            keyFilter: (String) -> Boolean,
            processor: (KtCallableDeclaration) -> Boolean,
        ) {
            for ((key, declaration) in entries(project, scope)) {
                if (keyFilter(key) && !processor(declaration)) return
            }
        }
    }
}
