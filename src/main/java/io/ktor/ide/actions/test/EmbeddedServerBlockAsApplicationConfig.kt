package io.ktor.ide.actions.test

import org.jetbrains.kotlin.psi.KtBlockExpression
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.uast.UElement
import org.jetbrains.uast.toUElement

/**
 * The Ktor application config of routes written in an embeddedServer {} block is that block.
 */
internal object EmbeddedServerBlockAsApplicationConfig : (KtCallExpression, KtBlockExpression, UElement?) -> UElement? {
    override fun invoke(embeddedServerCall: KtCallExpression, embeddedServerBlock: KtBlockExpression, lastAppExtension: UElement?): UElement? =
        embeddedServerBlock.toUElement()
}
