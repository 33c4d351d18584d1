/*
 * Makes Ktor server endpoints available to the IDE's endpoints tooling, but lists only the
 * endpoints whose request method is an HTTP method. Every query is forwarded unchanged to a
 * KtorServerEndpointsProvider, except `getEndpoints`, which filters the result. Two separate
 * instances are held: `delegate` answers group and per-endpoint queries, while `baseProvider`
 * supplies the endpoint list, type and presentation.
 */
package io.ktor.ide

import com.intellij.microservices.endpoints.EndpointType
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

/**
 * Silences warnings about using the microservices endpoints API, which is marked unstable.
 */
@Suppress("UnstableApiUsage")
class KtorHttpServerEndpointsProvider : EndpointsUrlTargetProvider<PsiFile, KtorOasUrlMapping> {

  private val delegate = KtorServerEndpointsProvider()
  /**
   * A second, independent instance; only endpoint listing, endpointType and presentation read from
   * it.
   */
  private val baseProvider = KtorServerEndpointsProvider()

  override fun getDocumentationElement(group: PsiFile, endpoint: KtorOasUrlMapping): PsiElement? =
    delegate.getDocumentationElement(group, endpoint)

  override fun getEndpointData(group: PsiFile, endpoint: KtorOasUrlMapping, dataId: String): Any? =
    delegate.getEndpointData(group, endpoint, dataId)

  override fun getEndpointGroups(project: Project, filter: EndpointsFilter): Iterable<PsiFile> =
    delegate.getEndpointGroups(project, filter)

  override fun getEndpointPresentation(group: PsiFile, endpoint: KtorOasUrlMapping): ItemPresentation =
    delegate.getEndpointPresentation(group, endpoint)

  /**
   * Read once when this provider is constructed, not on each access.
   */
  override val endpointType: EndpointType = baseProvider.endpointType

  override fun getModificationTracker(project: Project): ModificationTracker =
    delegate.getModificationTracker(project)

  override fun getNavigationElement(group: PsiFile, endpoint: KtorOasUrlMapping): PsiElement? =
    delegate.getNavigationElement(group, endpoint)

  override fun getOpenApiSpecification(group: PsiFile, endpoint: KtorOasUrlMapping): OpenApiSpecification? =
    delegate.getOpenApiSpecification(group, endpoint)

  /**
   * Status comes straight from delegate, so the HTTP-method filter does not affect it.
   */
  override fun getStatus(project: Project): EndpointsProvider.Status = delegate.getStatus(project)

  override fun getUrlTargetInfo(group: PsiFile, endpoint: KtorOasUrlMapping): Iterable<UrlTargetInfo> =
    delegate.getUrlTargetInfo(group, endpoint)

  override fun isValidEndpoint(group: PsiFile, endpoint: KtorOasUrlMapping): Boolean =
    delegate.isValidEndpoint(group, endpoint)

  override fun shouldShowOpenApiPanel(): Boolean = delegate.shouldShowOpenApiPanel()

  /**
   * Captured at construction, so this provider presents itself the same way as the wrapped one.
   */
  override val presentation: FrameworkPresentation = baseProvider.presentation

  // Keeps only endpoints that are bound to an HTTP request method
  override fun getEndpoints(group: PsiFile): Iterable<KtorOasUrlMapping> =
    baseProvider.getEndpoints(group).filter {
      // This is a type check: any instance of RequestMethod.HttpRequestMethod passes, and every
      // other RequestMethod kind is dropped. Kotlin's filter builds a new list on each call and
      // leaves baseProvider's result unchanged.
      it.ktorUrlMapping.requestMethod is RequestMethod.HttpRequestMethod
    }

}
