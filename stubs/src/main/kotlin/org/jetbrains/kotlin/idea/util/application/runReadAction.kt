// Stand-in for the Kotlin plugin's read action helper: the block runs directly.
package org.jetbrains.kotlin.idea.util.application

fun <T> runReadAction(action: () -> T): T = action()
