// Stand-in for the IDE's wait for a UI-thread action: the block runs directly.
package com.intellij.openapi.application

fun <T> invokeAndWaitIfNeeded(runnable: () -> T): T = runnable()
