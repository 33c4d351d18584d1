// Stand-in for the IDE's problem descriptor: the element, the message and the quick fixes of a problem.
package com.intellij.codeInspection

import com.intellij.psi.PsiElement

class ProblemDescriptor(val psiElement: PsiElement, val descriptionTemplate: String, val fixes: List<LocalQuickFix>)
