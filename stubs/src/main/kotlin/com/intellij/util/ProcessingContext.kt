// Stand-in for the IDE's processing context: values by key, shared by a pattern and its provider.
package com.intellij.util

import com.intellij.openapi.util.Key

class ProcessingContext {
    private val values = HashMap<Key<*>, Any?>()

    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: Key<T>): T? = values[key] as T?

    fun <T> put(key: Key<T>, value: T) {
        values[key] = value
    }
}
