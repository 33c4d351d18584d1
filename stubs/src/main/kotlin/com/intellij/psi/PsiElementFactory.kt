// Stand-in for the IDE's Java element factory: only what the plugin calls.
package com.intellij.psi

import com.intellij.openapi.project.Project
import com.intellij.psi.impl.light.LightPsiClass

class PsiElementFactory private constructor() {
    /** A new class of that name, in no file. */
    fun createClass(name: String): PsiClass = LightPsiClass(name)

    companion object {
        private val instance = PsiElementFactory()

        fun getInstance(project: Project) = instance
    }
}
