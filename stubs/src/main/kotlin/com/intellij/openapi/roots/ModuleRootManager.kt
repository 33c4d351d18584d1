// Stand-in for the IDE's roots of a module: its content roots, and its source folders that exist on disk.
package com.intellij.openapi.roots

import com.intellij.openapi.module.Module
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.io.File

class ModuleRootManager private constructor(private val module: Module) {
    /**
     * The folders of the module at the given paths ([org.jetbrains.jps.model.java.JavaModuleSourceRootTypes]), then
     * those registered as of that kind, that exist.
     */
    fun getSourceRoots(rootTypes: Set<String>) = (rootTypes.map { File(module.dir, it) } + module.sourceFolders[rootTypes].orEmpty())
        .filter { it.isDirectory }.mapNotNull { LocalFileSystem.getInstance().findFileByIoFile(it) }

    val contentRoots: List<VirtualFile> get() = module.contentRoots.mapNotNull { LocalFileSystem.getInstance().findFileByIoFile(it) }

    companion object {
        fun getInstance(module: Module) = ModuleRootManager(module)
    }
}
