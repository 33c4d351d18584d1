// Stand-in for the Kotlin plugin's wait for indexes: the project is always smart here, the block runs directly.
package org.jetbrains.kotlin.idea.base.util

import com.intellij.openapi.project.Project

fun Project.runWhenSmart(action: () -> Unit) = action()
