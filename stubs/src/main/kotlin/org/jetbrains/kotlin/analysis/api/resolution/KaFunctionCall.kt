// Stand-in for the Kotlin analysis API's resolved function call: the called function with its receivers.
package org.jetbrains.kotlin.analysis.api.resolution

import org.jetbrains.kotlin.analysis.api.symbols.KaFunctionSymbol

class KaFunctionCall(val partiallyAppliedSymbol: KaPartiallyAppliedSymbol)

val KaFunctionCall.symbol: KaFunctionSymbol
    get() = partiallyAppliedSymbol.symbol
