// Stand-in for the IDE's maker of run consoles.
package com.intellij.execution.filters

import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope

class TextConsoleBuilderFactory {
    fun createBuilder(project: Project, scope: GlobalSearchScope) = TextConsoleBuilder()

    companion object {
        private val instance = TextConsoleBuilderFactory()

        fun getInstance() = instance
    }
}
