// Stand-in for the Kotlin plugin's module kinds, read from the module's build file.
package org.jetbrains.kotlin.idea.base.facet

import com.intellij.openapi.module.Module
import java.io.File

/** A module whose build file applies the Kotlin multiplatform plugin. */
val Module.isMultiPlatformModule: Boolean
    get() = listOf("build.gradle.kts", "build.gradle").any { File(dir, it).takeIf(File::isFile)?.readText()?.contains("multiplatform") == true }

/**
 * A module here is a whole build folder, its main and test sources together, never a test-only module, unless it is
 * named for a test source set (`name.test`), as a build import names those.
 */
val Module.isTestModule: Boolean get() = name.endsWith(".test")
