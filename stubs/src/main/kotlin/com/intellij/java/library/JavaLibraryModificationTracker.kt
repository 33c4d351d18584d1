// Stand-in for the IDE's tracker of Java library changes: it counts with the project's root changes.
package com.intellij.java.library

import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.util.ModificationTracker

class JavaLibraryModificationTracker private constructor(private val project: Project) : ModificationTracker {
    override fun getModificationCount() = ProjectRootManager.getInstance(project).modificationCount

    companion object {
        fun getInstance(project: Project) = JavaLibraryModificationTracker(project)
    }
}
