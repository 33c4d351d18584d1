// Stand-in for the IDE's undo-transparent write action: the block runs directly (there is no undo history here).
package com.intellij.openapi.application

fun <T> runUndoTransparentWriteAction(action: () -> T): T = action()
