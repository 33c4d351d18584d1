package io.ktor.ide.initializr.plugins

/**
 * The filter words of the plugin search; a query holds one as `value` followed by its argument,
 * e.g. `added:true` or `vendor:Ktor` (see parseQuery).
 */
enum class KtorSearchWords(val value: String) {
    ADDED("added:"),
    VENDOR("vendor:")
}
