/*
 * Collects method builders and turns them into one Kotlin PSI file for a Ktor HTTP client. build
 * first makes duplicate method names unique, then asks each builder for a request structure, an
 * install block and its imports. The install blocks become the statements of one lambda on a
 * single client property, and all imports are merged into one set. Builders must be added before
 * build runs, since only then is the list read.
 */
package io.ktor.ide.client.generator

import io.ktor.ide.client.generator.section.KtorClientStructure
import io.ktor.ide.client.generator.section.KtorMethodBuilder
import org.jetbrains.kotlin.idea.base.util.reformatted
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.resolve.ImportPath

class KtorClientBuilder {
    /**
     * Merged into the import set that build creates, so the client package is listed even with no
     * methods.
     */
    private val import = ImportPath.fromString("io.ktor.client.*")
    private val methods = mutableListOf<KtorMethodBuilder>()

    fun addRequestBuilder(methodBuilder: KtorMethodBuilder) {
        methods.add(methodBuilder)
    }

    private fun buildHttpClient(ktPsiFactory: KtPsiFactory, installSections: List<KtElement>): KtDeclaration {
        val propertyText = buildString {
            append("val client: HttpClient = HttpClient()")
            // With no install sections the property is just the constructor call; otherwise the
            // lambda text follows directly as a trailing lambda.
            if (installSections.isNotEmpty()) {
                val lambda = ktPsiFactory.createLambdaExpression(installSections)
                append(lambda.text)
            }
            appendLine()
        }
        return ktPsiFactory.createProperty(propertyText)
    }

    private fun buildImportList(ktPsiFactory: KtPsiFactory, imports: Set<ImportPath>) =
        imports.map(ktPsiFactory::createImportDirective)

    fun build(ktPsiFactory: KtPsiFactory, withBoilerplate: Boolean = true): KtFile {
        updateMethodNames(methods)
        val (requestStructures, installBlocks, imports) = with(KtorClientStructure) {
            methods.map { it.buildKtorClientStructure(ktPsiFactory) }.unzip()
        }
        // Each install block gives a lambda element plus the imports it needs, which are flattened
        // into the file's imports.
        val (installLambdas, requiredInstall) = installBlocks
            .map { it.buildInstallBlock(ktPsiFactory) }
            .unzip()
        val httpClient = buildHttpClient(ktPsiFactory, installLambdas)
        val importList = buildImportList(
            ktPsiFactory,
            imports + import + requiredInstall.flatten()
        )

        val file = ktPsiFactory.createFile("")
        // Without boilerplate the file holds only the request structures, with no imports or
        // client property.
        if (withBoilerplate) {
            importList.forEach { file.importList?.add(it) }
            file.add(httpClient)
            if (requestStructures.isNotEmpty()) {
                file.add(ktPsiFactory.createNewLine(2))
            }
        }
        requestStructures.forEach {
            file.add(it)
        }
        return file.reformatted() as KtFile
    }

    // Appends a counter to repeated method names so they stay unique
    private fun updateMethodNames(requestMethods: List<KtorMethodBuilder>) {
        val nameCounts = mutableMapOf<String, Int?>()
        for (method in requestMethods) {
            val name = method.name
            val lastIndex = nameCounts[name]
            // Names a, a, a become a, a1, a2: the first occurrence stores 1, and each later one
            // takes the stored count as a suffix and raises it.
            if (lastIndex != null) {
                method.name = name + lastIndex
                nameCounts[name] = lastIndex + 1
            } else {
                nameCounts[name] = 1
            }
        }
    }
}
