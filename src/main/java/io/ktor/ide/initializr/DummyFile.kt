/*
 * A VirtualFile that holds nothing: its name and path are both the given fileName, it has no
 * parent or children, it reads as empty, and writes to it are dropped. Each call to getFileSystem
 * builds a new DummyFileSystem rather than returning a shared one.
 */
package io.ktor.ide.initializr

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileSystem
import java.io.InputStream
import java.io.OutputStream

class DummyFile(val fileName: String) : VirtualFile() {
        override fun getName() = fileName

        override fun getFileSystem(): VirtualFileSystem =
            DummyFileSystem()

        override fun getPath() = fileName

        override fun isWritable() = false

        override fun isDirectory() = false

        override fun isValid() = true

        override fun getParent(): VirtualFile? = null

        override fun getChildren(): Array<VirtualFile> = emptyArray()

        /**
         * The stream accepts every byte and discards it; the stamps passed in are not stored
         * anywhere.
         */
        override fun getOutputStream(requestor: Any?, newModificationStamp: Long, newTimeStamp: Long): OutputStream =
            object : OutputStream() {
                override fun write(b: Int) {}
            }

        override fun contentsToByteArray(): ByteArray = ByteArray(0)

        override fun getTimeStamp(): Long = 0L

        override fun getLength(): Long = 0L

        override fun refresh(asynchronous: Boolean, recursive: Boolean, postRunnable: Runnable?) {}

        override fun getInputStream(): InputStream =
            object : InputStream() {
                // Returns -1, the end-of-stream signal, on the very first read, which matches the
                // zero length reported above.
                override fun read() = -1
            }
    }
