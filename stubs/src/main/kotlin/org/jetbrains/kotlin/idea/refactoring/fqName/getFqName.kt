// Stand-in for the Kotlin plugin's qualified name of a type: its canonical text.
package org.jetbrains.kotlin.idea.refactoring.fqName

import com.intellij.psi.PsiType
import org.jetbrains.kotlin.name.FqName

fun PsiType.getFqName(): FqName? = FqName(canonicalText)
