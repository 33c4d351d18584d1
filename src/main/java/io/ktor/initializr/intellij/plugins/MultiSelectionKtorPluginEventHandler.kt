package io.ktor.initializr.intellij.plugins

/**
 * Character codes 65 through 90, one per uppercase Latin letter, as Ints rather than Chars.
 */
private val LETTER_KEYS = ('A'.toInt()..'Z'.toInt()).toList()
