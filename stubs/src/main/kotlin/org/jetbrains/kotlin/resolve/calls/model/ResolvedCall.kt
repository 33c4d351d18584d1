// Stand-in for the Kotlin compiler's resolved call: the descriptor of the callee.
package org.jetbrains.kotlin.resolve.calls.model

import org.jetbrains.kotlin.descriptors.CallableDescriptor

class ResolvedCall<D : CallableDescriptor>(val resultingDescriptor: D)
