// Stand-in for the Kotlin analysis API's answer to resolving a call: the one function call made.
package org.jetbrains.kotlin.analysis.api.resolution

class KaCallInfo(val call: KaFunctionCall)

fun KaCallInfo.singleFunctionCallOrNull(): KaFunctionCall? = call
