/*
 * A read-only VirtualFileSystem under the protocol "dummy". It finds no file by path, and it
 * ignores listeners, refreshes, deletes, moves and renames. Creating a child file or directory
 * returns a new DummyFile named after the request, whatever parent is passed, and copying returns
 * the source file itself.
 */
package io.ktor.ide.initializr

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileListener
import com.intellij.openapi.vfs.VirtualFileSystem

class DummyFileSystem : VirtualFileSystem() {
        override fun getProtocol() = "dummy"

        override fun findFileByPath(path: String): VirtualFile? = null

        override fun refresh(asynchronous: Boolean) {}

        override fun refreshAndFindFileByPath(path: String): VirtualFile? = null

        override fun addVirtualFileListener(listener: VirtualFileListener) {}

        override fun removeVirtualFileListener(listener: VirtualFileListener) {}

        override fun deleteFile(requestor: Any?, vFile: VirtualFile) {}

        override fun moveFile(requestor: Any?, vFile: VirtualFile, newParent: VirtualFile) {}

        override fun renameFile(requestor: Any?, vFile: VirtualFile, newName: String) {}

        override fun createChildFile(requestor: Any?, vDir: VirtualFile, fileName: String): VirtualFile =
            DummyFile(fileName)

        /**
         * A directory request also yields a DummyFile, so isDirectory on the result reports false.
         */
        override fun createChildDirectory(requestor: Any?, vDir: VirtualFile, dirName: String): VirtualFile =
            DummyFile(dirName)

        override fun copyFile(requestor: Any?, virtualFile: VirtualFile, newParent: VirtualFile, copyName: String) =
            virtualFile

        override fun isReadOnly() = true
    }
