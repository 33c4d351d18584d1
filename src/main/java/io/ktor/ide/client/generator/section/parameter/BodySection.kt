/*
 * Collects at most one request body parameter and a content type, then emits the contentType(...)
 * and setBody(...) statements for a Ktor request block. addContentType maps a MIME string to Ktor
 * ContentType expression text and records which serialization plugin the client must install.
 * buildKtorClientStructure passes the statements, those install blocks and an io.ktor.http.*
 * import to KtorClientStructure.
 */
package io.ktor.ide.client.generator.section.parameter

import com.intellij.microservices.client.generator.utils.KotlinClientParameter
import io.ktor.ide.client.generator.install.InstallBlock
import io.ktor.ide.client.generator.install.Serialization
import io.ktor.ide.client.generator.section.KtorClientStructure
import org.jetbrains.kotlin.psi.KtBlockCodeFragment
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.resolve.ImportPath

class BodySection : ParameterSection() {
    private var contentType: String = ""
    private var body: KotlinClientParameter? = null

    override fun parameters(): Set<KotlinClientParameter> = body?.let { setOf(it) } ?: emptySet()

    override fun addParameter(kotlinParameter: KotlinClientParameter) {
        // A later call replaces the earlier parameter, so only the last body set is emitted.
        body = kotlinParameter
    }

    fun addContentType(contentType: String) {
        // Gson bodies still go out as JSON; only the installed serializer differs. Strings are
        // matched exactly and case-sensitively, and any other value becomes ContentType.Any with
        // no install block.
        this.contentType = when (contentType) {
            "application/json" -> {
                installBlocks.add(Serialization.Json)
                "ContentType.Application.Json"
            }
            "application/gson" -> {
                installBlocks.add(Serialization.Gson)
                "ContentType.Application.Json"
            }
            "application/xml" -> {
                installBlocks.add(Serialization.Xml)
                "ContentType.Application.Xml"
            }
            else -> "ContentType.Any"
        }
    }

    private val import = ImportPath.fromString("io.ktor.http.*")
    private val installBlocks = mutableSetOf<InstallBlock>()

    private fun build(ktPsiFactory: KtPsiFactory): KtBlockCodeFragment? {
        // An empty string means addContentType was never called, so no contentType line is
        // written; with no body either, build returns null.
        val contentType = contentType.takeIf { it.isNotBlank() }?.let { "contentType($it)" } ?: ""
        val body = body?.let { "setBody(${it.name})" } ?: ""
        return if (contentType.isNotBlank() || body.isNotBlank()) {
            ktPsiFactory.createBlockCodeFragment(
                """
                $contentType
                $body
            """.trimIndent(), null
            )
        } else null
    }

    override fun buildKtorClientStructure(ktPsiFactory: KtPsiFactory): KtorClientStructure =
        KtorClientStructure(build(ktPsiFactory), installBlocks, setOf(import))
}
