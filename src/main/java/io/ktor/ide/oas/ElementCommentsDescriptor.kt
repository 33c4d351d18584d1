package io.ktor.ide.oas

import com.intellij.microservices.oas.OasTag
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement

/**
 * Contains element comments that are relevant to the OpenAPI specification.
 */
internal data class ElementCommentsDescriptor(
    val documentation: String,
    val oasTags: List<OasTag>,
    val isHandledException: Boolean = false
)

private const val TAG_PREFIX = "@tag "

/**
 * Reads the comments right before an element and those that open it (a declaration's KDoc): lines
 * "@tag name" give tags, the other lines the documentation. Null when there is no comment.
 */
internal fun PsiElement.getElementCommentsDescriptor(): ElementCommentsDescriptor? {
    fun Sequence<PsiElement>.comments() = takeWhile { it is PsiComment || it.text.isBlank() }.filterIsInstance<PsiComment>()
    val comments = generateSequence(prevSibling) { it.prevSibling }.comments().toList().asReversed() + children.asSequence().comments()
    val lines = comments.flatMap { it.text.lines() }
        .map { it.trim().removePrefix("/**").removePrefix("/*").removePrefix("//").removeSuffix("*/").trim().removePrefix("*").trim() }
        .filter { it.isNotEmpty() }
    if (lines.isEmpty()) return null
    val (tags, documentation) = lines.partition { it.startsWith(TAG_PREFIX) }
    return ElementCommentsDescriptor(documentation.joinToString("\n"), tags.map { OasTag(it.removePrefix(TAG_PREFIX).trim()) })
}

fun PsiElement?.getKtorOasTags(): Iterable<OasTag> = this?.getElementCommentsDescriptor()?.oasTags.orEmpty()
