// Stand-in for the Kotlin plugin's module descriptor of a module.
package org.jetbrains.kotlin.idea.caches.project

import com.intellij.openapi.module.Module
import org.jetbrains.kotlin.descriptors.ModuleDescriptor

fun Module.toDescriptor(): ModuleDescriptor? = ModuleDescriptor(this)
