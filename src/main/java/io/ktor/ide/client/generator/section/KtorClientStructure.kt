/*
 * Holds what one generator section produces: an optional PSI element, the client install blocks it
 * needs and the imports it needs.
 */
package io.ktor.ide.client.generator.section

import io.ktor.ide.client.generator.install.InstallBlock
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.resolve.ImportPath

data class KtorClientStructure(
    val ktElement: KtElement? = null,
    val installBlocks: Set<InstallBlock> = setOf(),
    val imports: Set<ImportPath> = setOf(),
) {
    companion object {
        /**
         * Null elements are dropped and list order is kept; install blocks and imports are merged
         * into sets, so duplicates collapse.
         */
        fun Collection<KtorClientStructure>.unzip(): Triple<List<KtElement>, Set<InstallBlock>, Set<ImportPath>> {
            return Triple(
                mapNotNull { it.ktElement },
                flatMap { it.installBlocks }.toSet(),
                flatMap { it.imports }.toSet(),
            )
        }
    }
}
