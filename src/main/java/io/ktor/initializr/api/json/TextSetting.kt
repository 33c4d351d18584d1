package io.ktor.initializr.api.json

/**
 * default is a non-null String, so every instance needs one.
 */
data class TextSetting(
    val default: String
)
