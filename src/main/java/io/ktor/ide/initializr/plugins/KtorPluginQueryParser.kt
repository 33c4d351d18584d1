/*
 * Turns a search string into a ParsedQuery. A space is put after each colon so that a keyword's
 * value becomes its own token. The ADDED keyword takes a following true or false, VENDOR takes the
 * next token, and all other tokens become free words.
 */
package io.ktor.ide.initializr.plugins

fun String.parseQuery(): ParsedQuery {
    // For example, "a:b c" becomes "a: b c", which gives the tokens ["a:", "b", "c"].
    val tokens = this.replace(":", ": ").split(" ").filter { it.isNotEmpty() }

    var i = 0

    fun readToken(): String? {
        val token = if (i < tokens.size) tokens[i] else null
        // The index advances even past the end, so once the tokens run out, every call returns
        // null.
        i++
        return token
    }

    var added: Boolean? = null
    var vendor: String? = null
    val words = mutableListOf<String>()

    fun parseAdded() {
        // Any other token is consumed and dropped, which leaves added unchanged.
        when (readToken()) {
            "true" -> added = true
            "false" -> added = false
        }
    }

    fun parseVendor() {
        // A keyword at the very end leaves vendor unchanged. A repeated keyword overwrites the
        // earlier value.
        readToken()?.let { vendor = it }
    }

    while (true) {
        when (val token = readToken()) {
            KtorSearchWords.ADDED.value -> parseAdded()
            KtorSearchWords.VENDOR.value -> parseVendor()
            null -> break
            else -> words += token
        }
    }

    return ParsedQuery(added, vendor, words)
}
