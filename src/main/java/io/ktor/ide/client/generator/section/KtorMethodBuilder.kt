/*
 * Generates the text of a suspend Ktor client request function and parses it into a PSI function.
 * The URL, header, body and cookie sections supply elements that become the call's configuration
 * lambda. All five parameter sources, the URL builder included, supply the function's parameters.
 * The returned structure also carries the merged install blocks and imports.
 */
package io.ktor.ide.client.generator.section

import io.ktor.ide.client.generator.createLambdaExpression
import io.ktor.ide.client.generator.install.InstallBlock
import io.ktor.ide.client.generator.section.parameter.BodySection
import io.ktor.ide.client.generator.section.parameter.CookieSection
import io.ktor.ide.client.generator.section.parameter.HeaderSection
import io.ktor.ide.client.generator.section.parameter.ParameterSection
import io.ktor.ide.client.generator.section.parameter.UrlBuilder
import io.ktor.ide.client.generator.section.parameter.UrlSection
import io.ktor.ide.client.generator.toImportPaths
import org.jetbrains.kotlin.idea.base.util.reformatted
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtFunction
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.resolve.ImportPath

class KtorMethodBuilder(
    var requestType: String = "get",
    var name: String = "main",
    url: String = "http://localhost",
    path: String = "/",
) : Section() {

    /**
     * These imports are added to every result, because the generated code calls client request
     * functions and names HttpResponse.
     */
    private val imports: Set<ImportPath> = setOf(
        "io.ktor.client.request.*",
        "io.ktor.client.statement.*",
    ).toImportPaths()

    /**
     * Serves as a parameter source and, through its built element's text, as the argument of the
     * client call; its element never goes into the lambda.
     */
    val urlBuilder: UrlBuilder = UrlBuilder(url, path)
    val urlSection: UrlSection = UrlSection()
    val headerSection: HeaderSection = HeaderSection()
    val cookieSection: CookieSection = CookieSection()
    val bodySection: BodySection = BodySection()

    /**
     * Filled through addInstallSection and merged with the sections' own install blocks when the
     * structure is built.
     */
    private val installSections: MutableSet<InstallBlock> = mutableSetOf()

    fun addInstallSection(installBlock: InstallBlock) {
        installSections.add(installBlock)
    }

    /**
     * Each parameter is followed by a comma, so two parameters give "id: Int,token: String,".
     * Kotlin accepts the trailing comma, and sections with no parameters add nothing.
     */
    private fun buildMethodParams(sections: List<ParameterSection>): String = buildString {
        sections.forEach { section ->
            section.parameters().forEach { (paramName, paramType) ->
                append("$paramName: $paramType,")
            }
        }
    }

    private fun build(ktPsiFactory: KtPsiFactory, requestBody: List<KtElement>): KtFunction {
        // Build method parameters list
        val methodParams = buildMethodParams(
            listOf(urlBuilder, urlSection, headerSection, bodySection, cookieSection)
        )

        // If the URL builder yields no element, the call gets empty parentheses, as in
        // client.get().
        val url = urlBuilder.buildKtorClientStructure(ktPsiFactory).ktElement?.text ?: ""
        // Create ktFunction
        val ktFunctionText = buildString {
            append("suspend fun $name($methodParams) {")
            appendLine()
            // trimMargin strips the indentation up to the bar, leaving the declaration and the
            // client call on two lines.
            append(
                """val response: HttpResponse = 
        |client.$requestType($url)""".trimMargin(),
            )
            // Body elements become a trailing lambda placed right after the call's closing
            // parenthesis; with none, the call stands alone.
            if (requestBody.isNotEmpty()) {
                val lambda = ktPsiFactory.createLambdaExpression(requestBody)
                append(lambda.text)
            }
            appendLine()
            append("println(response.status)")
            appendLine()
            append("}")
            appendLine()
        }

        // Reformatting replaces the hand-built spacing and line breaks with normal Kotlin layout.
        val function = ktPsiFactory.createFunction(ktFunctionText)
        return function.reformatted() as KtFunction
    }

    override fun buildKtorClientStructure(ktPsiFactory: KtPsiFactory): KtorClientStructure {
        val sectionStructures = listOf(urlSection, headerSection, bodySection, cookieSection)
            .map { it.buildKtorClientStructure(ktPsiFactory) }

        // The order of the list above sets the order of the statements inside the lambda.
        val (sections, installs, importPaths) = with(KtorClientStructure) { sectionStructures.unzip() }
        return KtorClientStructure(
            build(ktPsiFactory, sections),
            installSections.plus(installs),
            importPaths.plus(imports),
        )
    }
}
