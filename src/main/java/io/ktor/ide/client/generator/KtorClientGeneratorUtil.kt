/*
 * Helpers that wrap element texts into a lambda and turn strings into import paths.
 */
package io.ktor.ide.client.generator

import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtLambdaExpression
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.resolve.ImportPath

fun KtPsiFactory.createLambdaExpression(expressions: List<KtElement>): KtLambdaExpression {
    val statements = buildString {
        // Each element's text goes on its own line, keeping the input order as the lambda body.
        expressions.forEach {
            appendLine(it.text)
        }
    }
    return createLambdaExpression("", statements)
}

fun Set<String>.toImportPaths() = mapTo(mutableSetOf()) { ImportPath.fromString(it) }
