/*
 * Records the value it receives into the shared reference, overwriting any previous one.
 */
package io.ktor.ide.updates

import kotlin.jvm.internal.Ref

class UpdateImportsResultSetter(
        private val resultRef: Ref.ObjectRef<Any?>
) : Function1<Any?, Unit> {
    override operator fun invoke(value: Any?) { resultRef.element = value }
}
