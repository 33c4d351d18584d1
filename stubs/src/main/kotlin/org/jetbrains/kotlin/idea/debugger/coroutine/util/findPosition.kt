// Stand-in for the Kotlin debugger's source position of a JDI location: the project's file at the location's
// source path, and the location's own line.
package org.jetbrains.kotlin.idea.debugger.coroutine.util

import com.intellij.debugger.engine.DebugProcessImpl
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.xdebugger.XSourcePosition
import com.sun.jdi.AbsentInformationException
import com.sun.jdi.Location

/** Null when the location has no line or source path, or no file of the project is at that path. */
fun Location.findPosition(process: DebugProcessImpl): XSourcePosition? {
    val line = lineNumber() - 1
    if (line < 0) return null
    val path = try {
        sourcePath().replace('\\', '/')
    } catch (e: AbsentInformationException) {
        return null
    }
    val project = process.project
    val file = PsiManager.getInstance(project).findFiles(GlobalSearchScope.allScope(project))
        .firstOrNull { it.virtualFile.path.endsWith("/$path") } ?: return null
    return XSourcePosition(file.virtualFile, line)
}
