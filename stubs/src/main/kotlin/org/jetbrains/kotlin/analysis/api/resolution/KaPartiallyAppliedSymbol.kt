// Stand-in for the Kotlin analysis API's called function with the receivers it is called on.
package org.jetbrains.kotlin.analysis.api.resolution

import org.jetbrains.kotlin.analysis.api.symbols.KaFunctionSymbol

class KaPartiallyAppliedSymbol(
    val symbol: KaFunctionSymbol,
    val dispatchReceiver: KaReceiverValue?,
    val extensionReceiver: KaReceiverValue?,
)
