package io.ktor.initializr.intellij.settings

import com.intellij.ide.starters.shared.TextValidationFunction

import io.ktor.initializr.intellij.KtorStarterBundle

import java.util.regex.Pattern

/**
 * The whole text may hold only Latin letters, digits, underscores and dots; an empty string also
 * matches.
 */
private val WEBSITE_ALLOWED_SYMBOLS = Pattern.compile("[a-zA-Z\\d_.]*")
private val WEBSITE_SEGMENT_ALLOWED_SYMBOLS = Pattern.compile("[a-zA-Z_].*")

val CHECK_WEBSITE_FORMAT: TextValidationFunction = TextValidationFunction { fieldText ->
    val text = fieldText ?: ""
    // For "com.1app" the segment "1app" is reported. The checks below run in order, so "com..app"
    // gets the double-dot message, not one about its empty segment.
    val wrongSegment = text.split(Regex("\\.")).find { !WEBSITE_SEGMENT_ALLOWED_SYMBOLS.matcher(it).matches() }

    when {
        !WEBSITE_ALLOWED_SYMBOLS.matcher(text).matches() -> KtorStarterBundle.message("ktor.message.only.latin.characters.digits.dots.and.underscores.are.allowed.here")
        text.first() == '.' || text.last() == '.' -> KtorStarterBundle.message("ktor.message.must.not.start.or.end.with.dot")
        text.contains("..") -> KtorStarterBundle.message("ktor.message.must.not.contain.double.dots")
        wrongSegment != null -> KtorStarterBundle.message("ktor.message.part.is.incorrect.and.must.start.with.latin.character.or.some.other.symbols", wrongSegment)
        else -> null
    }
}
