// Stand-in for the IDE's step-wise progress reporting: the steps run in turn; there is no bar to move here.
package com.intellij.platform.util.progress

suspend fun <T> reportProgress(size: Int, action: suspend (reporter: SequentialProgressReporter) -> T): T =
    action(SequentialProgressReporter())
