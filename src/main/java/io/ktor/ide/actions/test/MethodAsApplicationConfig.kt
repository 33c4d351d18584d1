package io.ktor.ide.actions.test

import org.jetbrains.uast.UElement
import org.jetbrains.uast.UMethod

/**
 * The Ktor application config of a method reached from a routing call is the method itself.
 */
internal object MethodAsApplicationConfig : (UMethod) -> UElement? {
    override fun invoke(method: UMethod): UElement = method
}
