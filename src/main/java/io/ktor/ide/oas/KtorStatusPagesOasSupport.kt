/*
 * Tells whether a function is an extension on StatusPagesConfig, judged by how its receiver type
 * is written and by an import from Ktor's status pages package.
 */
package io.ktor.ide.oas

import org.jetbrains.kotlin.psi.KtNamedFunction

private const val EXCEPTION_METHOD = "exception"

fun isStatusPagesConfigExtension(function: KtNamedFunction): Boolean {
    // The receiver type is compared as written text, so only the plain name matches.
    if (function.receiverTypeReference?.text == "StatusPagesConfig") {
        return function.containingKtFile.importDirectives.any {
            // An import with no name becomes an empty string, which never matches.
            val fqName = it.importedFqName?.asString() ?: ""
            fqName.contains("io.ktor.server.plugins.statuspages")
        }
    }
    return false
}
