// Stand-in for the Kotlin compiler's class id: a class by its qualified name.
package org.jetbrains.kotlin.name

class ClassId(private val fqName: FqName) {
    fun asSingleFqName(): FqName = fqName

    companion object {
        /** The class `a/b/C` (package parts separated by `/`). */
        fun fromString(string: String) = ClassId(FqName(string.replace('/', '.')))
    }
}
