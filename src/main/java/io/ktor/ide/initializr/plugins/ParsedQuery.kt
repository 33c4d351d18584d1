/*
 * Parsed search query: nullable added filter, nullable vendor, and plain words.
 */
package io.ktor.ide.initializr.plugins

data class ParsedQuery(
    val added: Boolean?,
    val vendor: String?,
    val words: List<String>
)
