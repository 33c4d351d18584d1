// Stand-in for the IDE's reporter of a sequence of progress steps: each step runs when reached.
package com.intellij.platform.util.progress

class SequentialProgressReporter {
    suspend fun <T> itemStep(text: String? = null, action: suspend () -> T): T = action()
}
