package io.ktor.ide.actions.test

import com.intellij.openapi.progress.ProgressIndicator
import io.ktor.ide.isRoutingMethodCall
import org.jetbrains.uast.UElement
import org.jetbrains.uast.withContainingElements
import java.util.concurrent.atomic.AtomicReference

/**
 * Moves the held element up to the routing call that encloses it (or is it); the holder is
 * emptied when there is none.
 */
internal class ParentRoutingCallSearch(
    private val uElement: AtomicReference<UElement?>
) : (ProgressIndicator?) -> Unit {
    override fun invoke(indicator: ProgressIndicator?) {
        uElement.set(uElement.get()?.withContainingElements?.firstOrNull { isRoutingMethodCall(it) })
    }
}
