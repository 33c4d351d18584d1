/*
 * Validates a dot-separated identifier typed into a starter field. It returns a localized message
 * for the first rule broken, or null when every rule passes. The checks run in order: allowed
 * characters, no leading or trailing dot, no double dots, then each segment starting with a letter
 * or underscore.
 */
package io.ktor.ide.initializr.settings

import com.intellij.ide.starters.shared.TextValidationFunction
import io.ktor.ide.KtorStarterBundle
import java.util.regex.Pattern

private val websiteAllowedSymbols = Pattern.compile("[a-zA-Z\\d_.]*")
/**
 * Only the first character is tested here, because websiteAllowedSymbols already limits the rest.
 */
private val websiteSegmentAllowedSymbols = Pattern.compile("[a-zA-Z_].*")

val CHECK_WEBSITE_FORMAT: TextValidationFunction = TextValidationFunction { fieldText ->
    val website = fieldText ?: ""
    val segments: List<String> = website.split(Regex("\\."))
    val wrongSegment: String? = segments.firstOrNull { segment ->
        !websiteSegmentAllowedSymbols.matcher(segment).matches()
    }

    when {
        !websiteAllowedSymbols.matcher(website).matches()
        -> KtorStarterBundle.message("ktor.message.only.latin.characters.digits.dots.and.underscores.are.allowed.here")
        website.startsWith('.') || website.endsWith('.')
        -> KtorStarterBundle.message("ktor.message.must.not.start.or.end.with.dot")
        website.contains("..")
        -> KtorStarterBundle.message("ktor.message.must.not.contain.double.dots")
        // For example, "com.1abc" passes the earlier checks, but its segment "1abc" is reported.
        wrongSegment != null
        -> KtorStarterBundle.message("ktor.message.part.is.incorrect.and.must.start.with.latin.character.or.some.other.symbols", wrongSegment)
        else -> null
    }
}
