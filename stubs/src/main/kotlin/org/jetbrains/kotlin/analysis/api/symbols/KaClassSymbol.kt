// Stand-in for the Kotlin analysis API's symbol of a class: its id.
package org.jetbrains.kotlin.analysis.api.symbols

import org.jetbrains.kotlin.name.ClassId

class KaClassSymbol(val classId: ClassId?)
