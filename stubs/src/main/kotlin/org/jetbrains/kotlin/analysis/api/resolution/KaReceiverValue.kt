// Stand-in for the Kotlin analysis API's receiver of a call: its type.
package org.jetbrains.kotlin.analysis.api.resolution

import org.jetbrains.kotlin.analysis.api.types.KaType

class KaReceiverValue(val type: KaType)
