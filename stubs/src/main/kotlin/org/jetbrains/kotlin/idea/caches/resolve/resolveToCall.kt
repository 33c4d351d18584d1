// Stand-in for the Kotlin plugin's call resolution: a call resolves to what its callee was given to resolve to.
package org.jetbrains.kotlin.idea.caches.resolve

import org.jetbrains.kotlin.descriptors.CallableDescriptor
import org.jetbrains.kotlin.psi.KtCallElement
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.resolve.calls.model.ResolvedCall

fun KtElement.resolveToCall(): ResolvedCall<out CallableDescriptor>? {
    val target = (if (this is KtCallElement) calleeExpression?.resolveTarget else resolveTarget) ?: return null
    return ResolvedCall(CallableDescriptor(target))
}
