// Stand-in for the IDE's URL path: its segments, each exact text or a variable (named, or unknown; the regex
// `?` marks an optional one).
package com.intellij.microservices.url

data class UrlPath(val segments: List<PathSegment>) {
    sealed class PathSegment {
        open fun isEmpty() = false

        data class Exact(val value: String) : PathSegment() {
            override fun isEmpty() = value.isEmpty()
        }

        data class Variable(val variableName: String?, val regex: String? = null) : PathSegment()
    }
}
