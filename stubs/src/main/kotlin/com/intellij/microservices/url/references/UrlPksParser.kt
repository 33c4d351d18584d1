// Stand-in for the IDE's URL parser over partly known strings: the path is split at `/`; a segment with an
// unknown part is an unnamed variable, `{name}` a variable, `{name?}` an optional one, any other segment (such
// as `{...}`) exact text. With query parsing, the path ends at a `?` outside braces.
package com.intellij.microservices.url.references

import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlPath.PathSegment
import com.intellij.psi.util.PartiallyKnownString
import com.intellij.psi.util.StringEntry

class UrlPksParser(private val parseQueryParameters: Boolean = false) {
    class ParsedPksUrl(val urlPath: UrlPath)

    fun parseUrlPath(pks: PartiallyKnownString): ParsedPksUrl {
        var text = pks.segments.joinToString("") { if (it is StringEntry.Known) it.value else UNKNOWN }
        if (parseQueryParameters) {
            var depth = 0
            val query = text.indices.firstOrNull { i ->
                depth += if (text[i] == '{') 1 else if (text[i] == '}') -1 else 0
                text[i] == '?' && depth == 0
            }
            if (query != null) text = text.substring(0, query)
        }
        return ParsedPksUrl(UrlPath(text.split('/').map { segment ->
            val variable = VARIABLE.matchEntire(segment)
            when {
                UNKNOWN in segment -> PathSegment.Variable(null)
                variable != null -> PathSegment.Variable(variable.groupValues[1], variable.groupValues[2].ifEmpty { null })
                else -> PathSegment.Exact(segment)
            }
        }))
    }

    private companion object {
        const val UNKNOWN = "\u0000"
        val VARIABLE = Regex("""\{([^{}?.]+)(\??)}""")
    }
}
