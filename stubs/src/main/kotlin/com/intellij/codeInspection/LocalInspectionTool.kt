// Stand-in for the IDE's local inspection: a visitor over one file's elements, registering problems in a holder.
package com.intellij.codeInspection

import com.intellij.psi.PsiElementVisitor

abstract class LocalInspectionTool {
    abstract fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor
}
