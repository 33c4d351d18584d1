// Stand-in for the Kotlin compiler's package test of qualified names.
package org.jetbrains.kotlin.name

/** Whether this name is [packageName] or lies under it. */
fun FqName.isSubpackageOf(packageName: FqName): Boolean =
    packageName.isRoot || this == packageName || asString().startsWith(packageName.asString() + ".")
