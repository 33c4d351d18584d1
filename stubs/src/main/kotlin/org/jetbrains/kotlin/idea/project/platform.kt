// Stand-in for the Kotlin plugin's platform of a file: the modules the stand-in host opens are JVM modules.
package org.jetbrains.kotlin.idea.project

import org.jetbrains.kotlin.platform.TargetPlatform
import org.jetbrains.kotlin.psi.KtElement

val KtElement.platform: TargetPlatform get() = TargetPlatform.JVM
