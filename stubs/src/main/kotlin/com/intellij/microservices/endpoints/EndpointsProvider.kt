// Stand-in for the IDE's Endpoints view providers (registered in plugin.xml): a provider lists groups of
// endpoints under a filter, the endpoints of a group, and each endpoint's presentation, documentation and
// OpenAPI description.
package com.intellij.microservices.endpoints

import com.intellij.microservices.oas.OpenApiSpecification
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.psi.PsiElement

interface EndpointsProvider<Group : Any, Endpoint : Any> {
    enum class Status { UNAVAILABLE, HAS_ENDPOINTS }

    val endpointType: EndpointType
    val presentation: FrameworkPresentation

    fun getStatus(project: Project): Status
    fun getEndpointGroups(project: Project, filter: EndpointsFilter): Iterable<Group>
    fun getEndpoints(group: Group): Iterable<Endpoint>
    fun isValidEndpoint(group: Group, endpoint: Endpoint): Boolean
    fun getEndpointPresentation(group: Group, endpoint: Endpoint): ItemPresentation
    fun getModificationTracker(project: Project): ModificationTracker

    fun getDocumentationElement(group: Group, endpoint: Endpoint): PsiElement? = null
    fun getNavigationElement(group: Group, endpoint: Endpoint): PsiElement? = null
    fun getEndpointData(group: Group, endpoint: Endpoint, dataId: String): Any? = null
    fun getOpenApiSpecification(group: Group, endpoint: Endpoint): OpenApiSpecification? = null
    fun shouldShowOpenApiPanel(): Boolean = true

    companion object {
        val EP_NAME = ExtensionPointName<EndpointsProvider<*, *>>("com.intellij.microservices.endpointsProvider")
    }
}

/** A provider whose endpoints are URL targets; an endpoint leads where its first target does. */
interface EndpointsUrlTargetProvider<Group : Any, Endpoint : Any> : EndpointsProvider<Group, Endpoint> {
    fun getUrlTargetInfo(group: Group, endpoint: Endpoint): Iterable<UrlTargetInfo>

    override fun getNavigationElement(group: Group, endpoint: Endpoint): PsiElement? =
        getUrlTargetInfo(group, endpoint).firstOrNull()?.resolveToPsiElement()
}
