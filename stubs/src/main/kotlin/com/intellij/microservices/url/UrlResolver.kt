// Stand-in for the IDE's URL resolution: factories registered in plugin.xml give each project a resolver, which
// lists its URL targets and answers those a request leads to.
package com.intellij.microservices.url

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

class UrlResolveRequest(schemeHint: String?, authorityHint: String?, val path: UrlPath, val method: String? = null)

interface UrlResolver {
    fun getVariants(): Iterable<UrlTargetInfo>
    fun resolve(request: UrlResolveRequest): Iterable<UrlTargetInfo>
}

interface UrlResolverFactory {
    fun forProject(project: Project): UrlResolver?

    companion object {
        val EP_NAME = ExtensionPointName<UrlResolverFactory>("com.intellij.microservices.urlResolverFactory")
    }
}
