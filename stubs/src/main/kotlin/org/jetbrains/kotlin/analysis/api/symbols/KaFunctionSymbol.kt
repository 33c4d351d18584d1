// Stand-in for the Kotlin analysis API's symbol of a function.
package org.jetbrains.kotlin.analysis.api.symbols

import com.intellij.psi.PsiElement

open class KaFunctionSymbol(psi: PsiElement?) : KaCallableSymbol(psi)
