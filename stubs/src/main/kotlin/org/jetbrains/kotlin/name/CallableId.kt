// Stand-in for the Kotlin compiler's callable id: a function or property by its qualified name.
package org.jetbrains.kotlin.name

class CallableId(private val fqName: FqName) {
    fun asSingleFqName(): FqName = fqName
}
