// Stand-in for the IDE's archive extractor: unpacks a zip file with java.util.zip.
package com.intellij.util.io

import java.io.File
import java.util.zip.ZipFile

object Decompressor {
    class Zip(private val file: File) {
        fun extract(dir: File) {
            ZipFile(file).use { zip ->
                for (entry in zip.entries()) {
                    // Entry names are used unchecked; the IDE's Decompressor rejects names leading
                    // outside dir.
                    val target = File(dir, entry.name)
                    if (entry.isDirectory) {
                        target.mkdirs()
                    } else {
                        target.parentFile.mkdirs()
                        zip.getInputStream(entry).use { input -> target.outputStream().use { input.copyTo(it) } }
                    }
                }
            }
        }
    }
}
