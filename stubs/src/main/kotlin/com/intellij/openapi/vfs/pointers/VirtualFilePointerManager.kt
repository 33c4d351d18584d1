// Stand-in for the IDE's file pointer manager: a pointer per file path; nothing here moves or deletes files behind it.
package com.intellij.openapi.vfs.pointers

import com.intellij.openapi.Disposable
import com.intellij.openapi.vfs.VirtualFile

class VirtualFilePointerManager private constructor() {
    fun create(file: VirtualFile, parent: Disposable, listener: Any?) = VirtualFilePointer(file.path)

    companion object {
        private val instance = VirtualFilePointerManager()

        fun getInstance() = instance
    }
}
