// Stand-in for the Kotlin compiler's class id: a class by its qualified name.
package org.jetbrains.kotlin.name

class ClassId(private val fqName: FqName) {
    fun asSingleFqName(): FqName = fqName
}
