// Stand-in for the IDE's problems holder: the problems an inspection registers in one file, kept in order.
package com.intellij.codeInspection

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

class ProblemsHolder(val file: PsiFile) {
    val results = mutableListOf<ProblemDescriptor>()

    fun registerProblem(element: PsiElement, descriptionTemplate: String, vararg fixes: LocalQuickFix) {
        results += ProblemDescriptor(element, descriptionTemplate, fixes.toList())
    }
}
