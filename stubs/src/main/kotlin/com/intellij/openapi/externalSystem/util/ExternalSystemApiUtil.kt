// Stand-in for the IDE's import helpers: only what the plugin calls.
package com.intellij.openapi.externalSystem.util

import com.intellij.openapi.externalSystem.model.DataNode
import com.intellij.openapi.externalSystem.model.Key
import com.intellij.openapi.module.Module
import java.io.File

object ExternalSystemApiUtil {
    /** The first child of [node] with [key] that [predicate] accepts; null if none. */
    @Suppress("UNCHECKED_CAST")
    fun <T> findChild(node: DataNode<*>, key: Key<T>, predicate: (DataNode<T>) -> Boolean): DataNode<T>? =
        node.children.firstOrNull { it.key == key && predicate(it as DataNode<T>) } as DataNode<T>?

    /**
     * The folder of the Gradle build that the module belongs to: the outermost folder holding a settings file
     * around the module, else the module's own folder when it holds a Gradle build file; null otherwise.
     */
    fun getExternalRootProjectPath(module: Module): String? {
        fun holds(dir: File, vararg names: String) = names.any { File(dir, it).isFile }
        return generateSequence(module.dir) { it.parentFile }.lastOrNull { holds(it, "settings.gradle.kts", "settings.gradle") }?.path
            ?: module.dir.takeIf { holds(it, "build.gradle.kts", "build.gradle") }?.path
    }
}
