// Stand-in for the IDE's editor tabs of a project: the files opened, in order, each printed as it opens.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.WeakHashMap

class FileEditorManager private constructor() {
    val openFiles = mutableListOf<VirtualFile>()

    fun openTextEditor(descriptor: OpenFileDescriptor, focusEditor: Boolean) {
        openFiles += descriptor.file
        println("Opened ${descriptor.file.path} at offset ${descriptor.offset}")
    }

    companion object {
        private val instances = WeakHashMap<Project, FileEditorManager>()

        @Synchronized
        fun getInstance(project: Project): FileEditorManager = instances.getOrPut(project) { FileEditorManager() }
    }
}
