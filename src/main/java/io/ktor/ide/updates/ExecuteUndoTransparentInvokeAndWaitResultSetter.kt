/*
 * Stores whatever value it is invoked with into the shared reference, replacing any earlier value.
 */
package io.ktor.ide.updates

import kotlin.jvm.internal.Ref

class ExecuteUndoTransparentInvokeAndWaitResultSetter(
        private val resultRef: Ref.ObjectRef<Any?>
) : Function1<Any?, Unit> {
    override operator fun invoke(value: Any?) { resultRef.element = value }
}
