// Stand-in for the IDE's completion parameters: the leaf at the caret in the completion copy of the file, the
// file itself, and how many times completion was called in a row.
package com.intellij.codeInsight.completion

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

class CompletionParameters(val position: PsiElement, val originalFile: PsiFile, val invocationCount: Int)
