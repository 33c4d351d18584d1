/*
 * Presents Ktor websocket endpoints in the endpoints view by reusing the server endpoints
 * provider. Nearly every call is forwarded to one KtorServerEndpointsProvider instance, so groups,
 * presentation, documentation, OpenAPI data and status match the server view. Only the endpoint
 * list differs: a second instance supplies all endpoints of a file, and this class keeps those
 * whose request method is Websocket. The endpoint type and presentation make it a separate
 * websocket framework entry.
 */
package io.ktor.ide

import com.intellij.microservices.endpoints.EndpointType
import com.intellij.microservices.endpoints.EndpointTypes
import com.intellij.microservices.endpoints.EndpointsFilter
import com.intellij.microservices.endpoints.EndpointsProvider
import com.intellij.microservices.endpoints.EndpointsUrlTargetProvider
import com.intellij.microservices.endpoints.FrameworkPresentation
import com.intellij.microservices.oas.OpenApiSpecification
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

class KtorWebsocketEndpointsProvider : EndpointsUrlTargetProvider<PsiFile, KtorOasUrlMapping> {

    /**
     * Receives all the forwarding overrides; groups are whole PSI files.
     */
    private val delegate = KtorServerEndpointsProvider()
    /**
     * Used only by getEndpoints.
     */
    private val baseProvider = KtorServerEndpointsProvider()

    override val endpointType: EndpointType = EndpointTypes.WEBSOCKET_SERVER_TYPE

    override fun getDocumentationElement(group: PsiFile, endpoint: KtorOasUrlMapping): PsiElement? {
        return delegate.getDocumentationElement(group, endpoint)
    }

    override fun getEndpointData(group: PsiFile, endpoint: KtorOasUrlMapping, dataId: String): Any? {
        return delegate.getEndpointData(group, endpoint, dataId)
    }

    override fun getEndpointGroups(project: Project, filter: EndpointsFilter): Iterable<PsiFile> {
        // Groups are not filtered for websockets, so a file with only HTTP routes still appears as
        // a group but yields an empty endpoint list.
        return delegate.getEndpointGroups(project, filter)
    }

    override fun getEndpointPresentation(group: PsiFile, endpoint: KtorOasUrlMapping): ItemPresentation {
        return delegate.getEndpointPresentation(group, endpoint)
    }

    override fun getModificationTracker(project: Project): ModificationTracker {
        return delegate.getModificationTracker(project)
    }

    override fun getNavigationElement(group: PsiFile, endpoint: KtorOasUrlMapping): PsiElement? {
        return delegate.getNavigationElement(group, endpoint)
    }

    override fun getOpenApiSpecification(group: PsiFile, endpoint: KtorOasUrlMapping): OpenApiSpecification? {
        return delegate.getOpenApiSpecification(group, endpoint)
    }

    override fun getStatus(project: Project): EndpointsProvider.Status {
        return delegate.getStatus(project)
    }

    override fun getUrlTargetInfo(group: PsiFile, endpoint: KtorOasUrlMapping): Iterable<UrlTargetInfo> {
        return delegate.getUrlTargetInfo(group, endpoint)
    }

    override fun isValidEndpoint(group: PsiFile, endpoint: KtorOasUrlMapping): Boolean {
        return delegate.isValidEndpoint(group, endpoint)
    }

    override fun shouldShowOpenApiPanel(): Boolean {
        return delegate.shouldShowOpenApiPanel()
    }

    /**
     * A fixed identifier string, a localized title from the bundle key, and the Ktor icon.
     */
    override val presentation: FrameworkPresentation = FrameworkPresentation(
        "Ktor-Websockets",
        KtorStarterBundle.message("ktor.endpoints.websockets.presentation.title"),
        KtorStarterIcons.Ktor
    )

    override fun getEndpoints(group: PsiFile): Iterable<KtorOasUrlMapping> {
        // Example: a file with a GET route and a websocket route returns only the second. Only
        // Websocket passes the is check, so HANDLE and SSE routes, which are HttpRequestMethod,
        // are excluded as well.
        return baseProvider.getEndpoints(group).filter { it.ktorUrlMapping.requestMethod is RequestMethod.Websocket }
    }
}
