// Stand-in for the IDE's Java structural search profile: only its default pattern context.
package com.intellij.structuralsearch

class JavaStructuralSearchProfile {
    companion object {
        @JvmField
        val DEFAULT_CONTEXT = PatternContext("default")
    }
}
