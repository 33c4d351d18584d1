// Stand-in for the Kotlin analysis API's symbol of a constructor: a call that resolves to a class.
package org.jetbrains.kotlin.analysis.api.symbols

import org.jetbrains.kotlin.name.ClassId
import org.jetbrains.kotlin.psi.KtClassOrObject

class KaConstructorSymbol(klass: KtClassOrObject) : KaFunctionSymbol(klass) {
    val containingClassId: ClassId? = klass.fqName?.let(::ClassId)
}
