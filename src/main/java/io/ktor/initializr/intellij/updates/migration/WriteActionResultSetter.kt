/*
 * Stores a value in a shared AtomicReference, replacing any earlier value, so another thread can
 * read it.
 */
package io.ktor.initializr.intellij.updates.migration

import java.util.concurrent.atomic.AtomicReference

class WriteActionResultSetter(private val resultRef: AtomicReference<Any?>) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        resultRef.set(value)
    }
}
