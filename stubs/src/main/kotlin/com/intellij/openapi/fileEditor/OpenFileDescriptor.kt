// Stand-in for the IDE's place to open in an editor: a file and an offset in it.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class OpenFileDescriptor(project: Project, val file: VirtualFile, val offset: Int)
