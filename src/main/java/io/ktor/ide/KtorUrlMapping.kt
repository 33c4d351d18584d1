/*
 * Holds one Ktor route: its path and request method plus smart pointers to the PSI used for
 * navigation and documentation. Identity uses only path and method, so mappings from different
 * calls or with different tags compare equal and collapse in sets and maps.
 */
package io.ktor.ide

import com.intellij.microservices.oas.OasTag
import com.intellij.microservices.oas.OpenApiSpecification
import com.intellij.microservices.url.UrlPath
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import org.jetbrains.kotlin.psi.KtCallExpression

/**
 * When documentationPsiElement is omitted, both pointers target the navigation element.
 */
class KtorUrlMapping(
    val urlPath: UrlPath,
    val requestMethod: RequestMethod,

    /**
     * Top level routing call element
     */
    val rootRoutingCall: KtCallExpression? = null,
    val tags: List<OasTag> = emptyList(),

    /**
     * Content types that the route's serialization plugins support
     */
    val contentTypes: Set<String> = emptySet(),

    navigationTargetElement: PsiElement?,

    documentationPsiElement: PsiElement? = navigationTargetElement
) {
    /**
     * Smart pointers let the mapping outlive PSI reparses; the getters below return null once an
     * element cannot be restored.
     */
    private val navigationTargetLink: SmartPsiElementPointer<PsiElement>? = navigationTargetElement?.let { SmartPointerManager.createPointer(it) }
    private val documentationPsiLink: SmartPsiElementPointer<PsiElement>? = documentationPsiElement?.let { SmartPointerManager.createPointer(it) }

    val navigationTarget: PsiElement?
        get() = navigationTargetLink?.element

    val documentationPsi: PsiElement?
        get() = documentationPsiLink?.element

    /**
     * Delegates to requestMethod.method, so the value is read on each access.
     */
    val method: String by requestMethod::method

    /**
     * This uses the same two fields as equals, keeping hashing consistent with equality.
     */
    override fun hashCode(): Int {
        var result = urlPath.hashCode()
        result = 31 * result + method.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as KtorUrlMapping

        if (urlPath != other.urlPath) return false
        if (method != other.method) return false

        return true
    }

    override fun toString(): String {
        return "KtorUrlMapping(urlPath=$urlPath, method='$method')"
    }

}

/**
 * One route with its OpenAPI description, as the endpoints providers list it.
 */
data class KtorOasUrlMapping(val oasInfo: OpenApiSpecification, val ktorUrlMapping: KtorUrlMapping)

/**
 * Drops mappings equal to an earlier one (same path and method), then orders by path text, then method.
 */
fun List<KtorUrlMapping>.uniqueAndSorted(): List<KtorUrlMapping> =
    distinct().sortedWith(compareBy({ it.urlPath.getFullPresentation() }, { it.method }))

/**
 * The path as written in routes: "/" then the segments joined by "/", a variable as {name}.
 */
fun UrlPath.getFullPresentation(): String = "/" + segments.joinToString("/") {
    when (it) {
        is UrlPath.PathSegment.Exact -> it.value
        is UrlPath.PathSegment.Variable -> "{${it.variableName ?: "*"}}"
    }
}
