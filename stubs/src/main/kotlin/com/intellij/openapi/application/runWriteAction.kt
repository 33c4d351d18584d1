// Stand-in for the IDE's write action: the block runs directly.
package com.intellij.openapi.application

fun <T> runWriteAction(block: () -> T): T = block()
