// Stand-in for the Kotlin analysis API's session. No Kotlin analysis runs here: it answers from what the stand-in
// trees were given (the callee's resolve target, the receiver's type), and null when nothing was given.
package org.jetbrains.kotlin.analysis.api

import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.analysis.api.resolution.KaCallInfo
import org.jetbrains.kotlin.analysis.api.resolution.KaFunctionCall
import org.jetbrains.kotlin.analysis.api.resolution.KaPartiallyAppliedSymbol
import org.jetbrains.kotlin.analysis.api.resolution.KaReceiverValue
import org.jetbrains.kotlin.analysis.api.symbols.KaClassSymbol
import org.jetbrains.kotlin.analysis.api.symbols.KaConstructorSymbol
import org.jetbrains.kotlin.analysis.api.symbols.KaFunctionSymbol
import org.jetbrains.kotlin.analysis.api.types.KaType
import org.jetbrains.kotlin.name.ClassId
import org.jetbrains.kotlin.name.FqName
import org.jetbrains.kotlin.psi.KtCallElement
import org.jetbrains.kotlin.psi.KtCallableDeclaration
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtQualifiedExpression

object KaSession {
    /**
     * The call made by this element (a call's callee, or a reference): the function it resolves to and its
     * receiver, the implicit one given or the qualifier's type; an extension function's receiver is its
     * extension receiver, any other its dispatch receiver. Null when neither was given. (Any PSI element, so that
     * the call element interface of the stand-in trees takes it too.)
     */
    fun PsiElement.resolveToCall(): KaCallInfo? {
        if (this !is KtElement) return null
        val target = (if (this is KtCallElement) calleeExpression else this)?.resolveTarget
        val qualified = parent as? KtQualifiedExpression
        val receiverType = implicitReceiverType
            ?: qualified?.takeIf { it.selectorExpression == this }?.receiverExpression?.expressionType
        if (target == null && receiverType == null) return null
        val symbol = if (target is KtClassOrObject) KaConstructorSymbol(target) else KaFunctionSymbol(target)
        val receiver = receiverType?.let { KaReceiverValue(KaType(it)) }
        val extension = (target as? KtCallableDeclaration)?.receiverTypeReference != null
        return KaCallInfo(
            KaFunctionCall(
                KaPartiallyAppliedSymbol(
                    symbol,
                    dispatchReceiver = receiver.takeUnless { extension },
                    extensionReceiver = receiver.takeIf { extension }
                )
            )
        )
    }

    /** The class of a class type. */
    val KaType.expandedSymbol: KaClassSymbol?
        get() = (psiType as? PsiClassType)?.let { KaClassSymbol(ClassId(FqName(it.canonicalText))) }
}
