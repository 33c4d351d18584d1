// Stand-in for the Kotlin analysis API's type: the type that the stand-in trees were given.
package org.jetbrains.kotlin.analysis.api.types

import com.intellij.psi.PsiType

class KaType(val psiType: PsiType)
