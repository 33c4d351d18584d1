/*
 * Generates install(ContentNegotiation) with one serialization format registered inside its
 * lambda. Each object passes its format call (gson(), json() or xml()) as the body. It also lists
 * its own format import alongside the shared content-negotiation import.
 */
package io.ktor.ide.client.generator.install

import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtPsiFactory

sealed class Serialization : InstallBlock("ContentNegotiation") {

    /**
     * Lives in the sealed parent so every format's import set includes the plugin package. It is
     * initialized during the parent constructor, before the subclass imports read it.
     */
    protected val contentNegotiationImport: String = "io.ktor.client.plugins.contentnegotiation.*"

    data object Gson : Serialization() {
        override val imports = setOf("io.ktor.serialization.gson.*", contentNegotiationImport)

        override fun build(ktPsiFactory: KtPsiFactory): KtElement =
            ktCallExpression(ktPsiFactory, "gson()")
    }

    data object Json : Serialization() {
        override val imports = setOf("io.ktor.serialization.kotlinx.json.*", contentNegotiationImport)

        override fun build(ktPsiFactory: KtPsiFactory): KtElement =
            ktCallExpression(ktPsiFactory, "json()")
    }

    data object Xml : Serialization() {
        override val imports = setOf("io.ktor.serialization.kotlinx.xml.*", contentNegotiationImport)

        override fun build(ktPsiFactory: KtPsiFactory): KtElement =
            ktCallExpression(ktPsiFactory, "xml()")
    }
}
