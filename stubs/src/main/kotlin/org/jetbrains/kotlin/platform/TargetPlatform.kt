// Stand-in for the Kotlin compiler's target platform of code: a platform by its name.
package org.jetbrains.kotlin.platform

data class TargetPlatform(val name: String) {
    companion object {
        val JVM = TargetPlatform("JVM")
    }
}
