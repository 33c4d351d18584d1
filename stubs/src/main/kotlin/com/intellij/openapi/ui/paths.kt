// Stand-in for the IDE's path presentation: the user's home folder is shown as ~.
package com.intellij.openapi.ui

import java.io.File

private val home = System.getProperty("user.home")

fun getPresentablePath(path: String): String {
    val canonical = getCanonicalPath(path)
    return if (canonical == home || canonical.startsWith(home + File.separator)) "~" + canonical.substring(home.length) else canonical
}

fun getCanonicalPath(path: String): String =
    File(if (path == "~" || path.startsWith("~" + File.separator)) home + path.substring(1) else path).absoluteFile.normalize().path
