// Stand-in for the IDE's partly known string: its parts in order, each a known text or an unknown value.
package com.intellij.psi.util

class PartiallyKnownString(val segments: List<StringEntry>)

sealed class StringEntry {
    class Known(val value: String) : StringEntry()

    object Unknown : StringEntry()
}
