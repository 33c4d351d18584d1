// Stand-in for the IDE's promise: the work behind it has run directly, so it holds its value.
package org.jetbrains.concurrency

class Promise<T>(private val value: T) {
    fun <R> then(next: (T) -> R) = Promise(next(value))
}
