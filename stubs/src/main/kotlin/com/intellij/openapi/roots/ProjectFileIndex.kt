// Stand-in for the IDE's index of the project's files: whether a file lies in a module's source or resource roots.
package com.intellij.openapi.roots

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.jps.model.java.JavaModuleSourceRootTypes
import org.jetbrains.jps.model.java.JavaResourceRootType

class ProjectFileIndex private constructor(private val project: Project) {
    fun isInSource(file: VirtualFile): Boolean = ProjectUtil.getModules(project).any { module ->
        val roots = ModuleRootManager.getInstance(module).let { it.getSourceRoots(JavaModuleSourceRootTypes.SOURCES) + it.getSourceRoots(JavaResourceRootType.RESOURCE) }
        roots.any { "${file.path}/".startsWith("${it.path}/") }
    }

    companion object {
        fun getInstance(project: Project) = ProjectFileIndex(project)
    }
}
