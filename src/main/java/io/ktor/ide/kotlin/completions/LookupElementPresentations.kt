/*
 * Reads back the class that a rendered completion item of a class stands for.
 */
package io.ktor.ide.kotlin.completions

import com.intellij.codeInsight.lookup.LookupElementPresentation

/**
 * A class item shows its short name as item text and its package in parentheses as tail text, as
 * `CORS` and ` (io.ktor.server.plugins.cors)`: together `io.ktor.server.plugins.cors.CORS`.
 */
fun LookupElementPresentation.getClassFqName(): String {
    val packageName = tailText?.trim()?.removeSurrounding("(", ")")?.trim().orEmpty()
    return if (packageName.isEmpty()) itemText.orEmpty() else "$packageName.$itemText"
}
