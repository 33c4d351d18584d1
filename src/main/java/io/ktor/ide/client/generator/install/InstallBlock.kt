/*
 * Base for generated Ktor client plugin installs. buildInstallBlock pairs the PSI element from
 * build with the subclass's import strings, converted to ImportPaths. Subclasses that need no
 * configuration keep the default bodiless build.
 */
package io.ktor.ide.client.generator.install

import io.ktor.ide.client.generator.toImportPaths
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtExpression
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.resolve.ImportPath

sealed class InstallBlock(val name: String) {
    protected abstract val imports: Set<String>

    protected open fun build(ktPsiFactory: KtPsiFactory): KtElement = ktCallExpression(ktPsiFactory)

    fun buildInstallBlock(ktPsiFactory: KtPsiFactory): Pair<KtElement, Set<ImportPath>> {
        return build(ktPsiFactory) to imports.toImportPaths()
    }

    /**
     * The call is first assembled as text and then parsed once. A blank body yields plain
     * install(name). Otherwise the body is wrapped in a parameterless lambda whose text is
     * appended as a trailing lambda.
     */
    protected fun ktCallExpression(ktPsiFactory: KtPsiFactory, installBody: String = ""): KtExpression {
        return buildString {
            append("install($name)")
            if (installBody.isNotBlank()) {
                val lambda = ktPsiFactory.createLambdaExpression("", installBody)
                append(lambda.text)
            }
        }.let { ktPsiFactory.createExpression(it) }
    }
}
