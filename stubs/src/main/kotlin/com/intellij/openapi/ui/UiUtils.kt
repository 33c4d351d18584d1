// Stand-in for the IDE's UI path helpers: only what the plugin calls.
package com.intellij.openapi.ui

object UiUtils {
    fun getPresentablePath(path: String): String = com.intellij.openapi.ui.getPresentablePath(path)
}
