// Stand-in for the IDE's read actions: they run their work directly.
package com.intellij.openapi.application

import com.intellij.openapi.util.ThrowableComputable
import java.util.concurrent.Callable

object ReadAction {
    fun <T, E : Throwable> compute(action: ThrowableComputable<T, E>): T = action.compute()

    fun <T> nonBlocking(task: Callable<T>) = NonBlockingReadAction(task)
}
