/*
 * Holds the field check for test names and the capitalising helper that the route test dialog
 * uses.
 */
@file:JvmName("KtorRouteTestDialogKt")

package io.ktor.ide.actions

import com.intellij.ide.starters.shared.TextValidationFunction
import io.ktor.initializr.intellij.KtorStarterBundle

// Rejects test names containing '/', single or double quotes
internal val CHECK_NO_SLASHES = TextValidationFunction { fieldText ->
    if (fieldText != null && (fieldText.contains('/') || fieldText.contains("'") || fieldText.contains("\"")))
        KtorStarterBundle.message("ktor.message.symbols.not.allowed.in.testfun", fieldText)
    else
        null
}

/**
 * "oRDERS" becomes "Orders". An empty receiver throws, so callers must filter out empty strings
 * first.
 */
internal fun String.camelCase(): String = this[0].toUpperCase() + this.drop(1).toLowerCase()
