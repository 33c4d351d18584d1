// Stand-in for the Kotlin compiler's import path: the imported name as written, equal by value.
package org.jetbrains.kotlin.resolve

data class ImportPath(val pathStr: String) {
    companion object {
        @JvmStatic
        fun fromString(pathStr: String) = ImportPath(pathStr)
    }
}
