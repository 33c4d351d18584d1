// Stand-in for the host's description of the function that the extract-function engine is about to write: its
// name and its receiver's type.
package org.jetbrains.kotlin.idea.refactoring.introduce.extractionEngine

import com.intellij.psi.PsiType

data class ExtractableCodeDescriptor(val extractionData: ExtractionData, val name: String, val receiverType: PsiType?)
