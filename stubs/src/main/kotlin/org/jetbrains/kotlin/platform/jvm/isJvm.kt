// Stand-in for the Kotlin compiler's JVM platform test.
package org.jetbrains.kotlin.platform.jvm

import org.jetbrains.kotlin.platform.TargetPlatform

fun TargetPlatform?.isJvm(): Boolean = this == TargetPlatform.JVM
