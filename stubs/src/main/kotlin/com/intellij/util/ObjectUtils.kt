// Stand-in for the IDE's object utilities: only what the plugin calls.
package com.intellij.util

object ObjectUtils {
    fun <T> chooseNotNull(first: T?, second: T): T = first ?: second
}
