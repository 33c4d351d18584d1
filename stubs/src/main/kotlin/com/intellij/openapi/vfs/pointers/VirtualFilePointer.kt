// Stand-in for the IDE's pointer to a file: its path; pointers to one file are equal.
package com.intellij.openapi.vfs.pointers

data class VirtualFilePointer(val url: String)
