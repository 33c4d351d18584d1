// Stand-in for the Kotlin plugin's build system of a module: the build file in its folder.
package org.jetbrains.kotlin.idea.base.util

import com.intellij.openapi.module.Module
import java.io.File

fun Module.isGradleModule(): Boolean = File(dir, "build.gradle.kts").isFile || File(dir, "build.gradle").isFile

fun Module.isMavenModule(): Boolean = File(dir, "pom.xml").isFile
