// Stand-in for the IDE's read action: the block runs directly.
package com.intellij.openapi.application

fun <T> runReadAction(block: () -> T): T = block()
