// Stand-in for the Kotlin analysis API's symbol of a callable: the declaration it stands for, as given.
package org.jetbrains.kotlin.analysis.api.symbols

import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.descriptors.CallableDescriptor
import org.jetbrains.kotlin.name.CallableId
import org.jetbrains.kotlin.resolve.descriptorUtil.fqNameOrNull

abstract class KaCallableSymbol(val psi: PsiElement?) {
    /** The qualified name of a non-local declaration. */
    val callableId: CallableId?
        get() = psi?.let { CallableDescriptor(it).fqNameOrNull() }?.let(::CallableId)
}
