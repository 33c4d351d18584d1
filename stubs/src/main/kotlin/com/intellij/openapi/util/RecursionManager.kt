// Stand-in for the IDE's recursion guards: a computation for a key already being computed on this thread, by
// any guard of the same id, is not started again.
package com.intellij.openapi.util

object RecursionManager {
    private val inProgress = ThreadLocal.withInitial { mutableMapOf<String, MutableSet<Any?>>() }

    fun <Key> createGuard(id: String): RecursionGuard<Key> = RecursionGuard(id)

    internal fun keys(id: String) = inProgress.get().getOrPut(id) { mutableSetOf() }
}

class RecursionGuard<Key> internal constructor(private val id: String) {
    /** The computation's result, or null when [key] is already being computed. */
    fun <T> doPreventingRecursion(key: Key, memoize: Boolean, computation: () -> T): T? {
        val keys = RecursionManager.keys(id)
        if (!keys.add(key)) return null
        try {
            return computation()
        } finally {
            keys.remove(key)
        }
    }
}
