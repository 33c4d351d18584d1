// Stand-in for the Kotlin compiler's import path: the imported name as written (`a.b.C`, `a.b.*`) and its alias,
// equal by value.
package org.jetbrains.kotlin.resolve

import org.jetbrains.kotlin.name.FqName
import org.jetbrains.kotlin.name.Name

data class ImportPath(val pathStr: String, val alias: Name? = null) {
    constructor(fqName: FqName, isAllUnder: Boolean, alias: Name? = null) :
        this(fqName.asString() + if (isAllUnder) ".*" else "", alias)

    val isAllUnder: Boolean get() = pathStr.endsWith(".*")

    /** The imported name, without a trailing `.*`. */
    val fqName: FqName get() = FqName(pathStr.removeSuffix(".*"))

    fun hasAlias() = alias != null

    companion object {
        fun fromString(pathStr: String) = ImportPath(pathStr)
    }
}
