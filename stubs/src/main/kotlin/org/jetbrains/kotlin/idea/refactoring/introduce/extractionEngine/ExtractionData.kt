// Stand-in for the input of the host's Kotlin extract-function engine: the file, the selected range, and the
// declaration that the new function is written after.
package org.jetbrains.kotlin.idea.refactoring.introduce.extractionEngine

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.psi.KtFile

class ExtractionData(val originalFile: KtFile, val originalRange: TextRange, val targetSibling: PsiElement)
