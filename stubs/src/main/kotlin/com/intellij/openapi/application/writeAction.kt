// Stand-in for the IDE's coroutine write action: the block runs directly.
package com.intellij.openapi.application

suspend fun <T> writeAction(action: () -> T): T = action()
