/*
 * Wraps the default string value of a text setting.
 */
package io.ktor.ide.initializr.json

data class TextSetting(
    val default: String
)
