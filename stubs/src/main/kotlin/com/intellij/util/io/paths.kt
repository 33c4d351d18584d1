// Stand-in for the IDE's path helpers: only what the plugin calls.
package com.intellij.util.io

import java.nio.file.Files
import java.nio.file.Path

/** Creates the file and its missing parent folders; fails when the file exists. */
fun Path.createFile(): Path {
    parent?.let { Files.createDirectories(it) }
    return Files.createFile(this)
}
