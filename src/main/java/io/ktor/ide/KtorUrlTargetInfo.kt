/*
 * Wraps one Ktor route mapping as a URL target, taking its path, content types, documentation and
 * navigation element from the mapping.
 */
package io.ktor.ide

import com.intellij.microservices.jvm.url.UastUrlAttributeUtils
import com.intellij.microservices.url.Authority
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlQueryParameter
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.psi.PsiElement
import javax.swing.Icon

class KtorUrlTargetInfo(
    val urlMapping: KtorUrlMapping,
    override val authorities: List<Authority> = emptyList()
) : UrlTargetInfo {
    /**
     * Websocket mappings get WS schemes and HTTP methods get HTTP schemes, through the request
     * method's own list.
     */
    override val schemes: List<String> = urlMapping.requestMethod.schemes
    override val path: UrlPath = urlMapping.urlPath
    override val icon: Icon = KtorStarterIcons.Ktor
    /**
     * Each target carries exactly one method, so the resolver's method check is a test against a
     * single element.
     */
    override val methods: Set<String> = setOf(urlMapping.method)

    override fun resolveToPsiElement(): PsiElement? = urlMapping.navigationTarget

    override fun isDeprecated(): Boolean {
        // Deprecation and source location are both read from the navigation target, so they follow
        // whatever element the mapping points to.
        return UastUrlAttributeUtils.isUastDeclarationDeprecated(resolveToPsiElement())
    }

    override fun getSource(): String {
        return UastUrlAttributeUtils.getUastDeclaringLocation(resolveToPsiElement())
    }

    override fun getDocumentationPsiElement(): PsiElement? {
        return urlMapping.documentationPsi
    }

    override fun getQueryParameters(): Iterable<UrlQueryParameter> {
        // Query parameters are never reported.
        return emptyList()
    }

    override fun getContentTypes(): Set<String> {
        return urlMapping.contentTypes
    }
}
