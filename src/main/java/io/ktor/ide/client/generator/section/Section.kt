/*
 * Base for generator parts that each build a Ktor client structure.
 */
package io.ktor.ide.client.generator.section

import org.jetbrains.kotlin.psi.KtPsiFactory

abstract class Section {
    abstract fun buildKtorClientStructure(ktPsiFactory: KtPsiFactory): KtorClientStructure
}
