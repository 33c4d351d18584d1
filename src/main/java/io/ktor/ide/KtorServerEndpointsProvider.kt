/*
 * Feeds Ktor server routes into the IDE's endpoints view. getStatus and getEndpointGroups first
 * check for the Ktor library, and each group is a source file whose code contains the word
 * routing. getEndpoints turns one file's UAST mappings into KtorOasUrlMapping entries. Every later
 * override works on one of those entries, reading its wrapped ktorUrlMapping for validity,
 * presentation, URL targets, documentation and OpenAPI data. Cached endpoint lists are tied to the
 * UAST modification tracker.
 */
package io.ktor.ide

import com.intellij.microservices.endpoints.EndpointType
import com.intellij.microservices.endpoints.EndpointTypes
import com.intellij.microservices.endpoints.EndpointsFilter
import com.intellij.microservices.endpoints.EndpointsProvider
import com.intellij.microservices.endpoints.EndpointsUrlTargetProvider
import com.intellij.microservices.endpoints.FrameworkPresentation
import com.intellij.microservices.endpoints.ModuleEndpointsFilter
import com.intellij.microservices.endpoints.presentation.HttpMethodPresentation
import com.intellij.microservices.oas.OpenApiSpecification
import com.intellij.microservices.url.Authority
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.cache.CacheManager
import com.intellij.psi.search.UsageSearchContext
import com.intellij.uast.UastModificationTracker
import io.ktor.ide.actions.swagger.ModuleWithoutDependenciesFilter
import io.ktor.ide.oas.asOasUrlMappings
import org.jetbrains.uast.UFile
import org.jetbrains.uast.getUastParentOfType

class KtorServerEndpointsProvider : EndpointsUrlTargetProvider<PsiFile, KtorOasUrlMapping> {
    override val endpointType: EndpointType = EndpointTypes.HTTP_SERVER_TYPE
    override val presentation: FrameworkPresentation = FrameworkPresentation("Ktor-HTTP-Server", KtorStarterBundle.message("ktor.endpoints.presentation.title"), KtorStarterIcons.Ktor)

    /**
     * Availability is decided for the whole project, so a project with the library reports
     * endpoints even if no module declares a route.
     */
    override fun getStatus(project: Project): EndpointsProvider.Status {
        if (hasKtorLibrary(project)) return EndpointsProvider.Status.HAS_ENDPOINTS
        return EndpointsProvider.Status.UNAVAILABLE
    }

    /**
     * Only the two module-scoped filter types yield groups; any other filter gives an empty list.
     * Both branches run the same index lookup over the filter's transitive search scope.
     */
    override fun getEndpointGroups(project: Project, filter: EndpointsFilter): Iterable<PsiFile> {
        if (filter is ModuleEndpointsFilter) {
            if (!hasKtorLibrary(filter.module)) return emptyList()
            val searchHelper = CacheManager.getInstance(project)
            // This is a word-index query with case-sensitive matching (last argument true), so
            // only files holding the exact token routing in code come back.
            return searchHelper.getFilesWithWord("routing", UsageSearchContext.IN_CODE, filter.transitiveSearchScope, true).asIterable()
        }
        else if (filter is ModuleWithoutDependenciesFilter) {
            if (!hasKtorLibrary(filter.module)) return emptyList()
            val searchHelper = CacheManager.getInstance(project)
            return searchHelper.getFilesWithWord("routing", UsageSearchContext.IN_CODE, filter.transitiveSearchScope, true).asIterable()
        }

        return emptyList()
    }

    override fun getEndpoints(group: PsiFile): Iterable<KtorOasUrlMapping> {
        // Each UAST mapping can expand into several OAS mappings, and flatMap joins them into one
        // list for the file.
        return group.getUastParentOfType<UFile>().collectUrlMappingsInside().flatMap { it.asOasUrlMappings() }
    }

    override fun isValidEndpoint(group: PsiFile, endpoint: KtorOasUrlMapping): Boolean {
        // The smart pointer and isValid both read PSI, so this runs under a read action. A mapping
        // whose target can no longer be restored counts as invalid.
        return runReadAction {
            val psiElement = endpoint.ktorUrlMapping.navigationTarget ?: return@runReadAction false
            psiElement.isValid
        }
    }

    /**
     * Each endpoint row shows exactly one HTTP method. The source name falls back to "unknown"
     * when the navigation target is gone.
     */
    override fun getEndpointPresentation(group: PsiFile, endpoint: KtorOasUrlMapping): ItemPresentation {
        val path = endpoint.ktorUrlMapping.urlPath.getFullPresentation()
        val methods = listOf(endpoint.ktorUrlMapping.method)
        val mappingSourceName = endpoint.ktorUrlMapping.navigationTarget?.containingFile?.name ?: "unknown"

        return HttpMethodPresentation(path, methods, mappingSourceName, KtorStarterIcons.Ktor)
    }

    override fun getUrlTargetInfo(group: PsiFile, endpoint: KtorOasUrlMapping): Iterable<UrlTargetInfo> {
        // The authority is always localhost, so resolved URL targets match only that host.
        return listOf(KtorUrlTargetInfo(endpoint.ktorUrlMapping, listOf(Authority.Exact("localhost"))))
    }

    override fun getDocumentationElement(group: PsiFile, endpoint: KtorOasUrlMapping): PsiElement? {
        return endpoint.ktorUrlMapping.navigationTarget
    }

    /**
     * Endpoint data is recomputed when this UAST tracker changes, which matches the tracker used
     * by getAllUrlMappings.
     */
    override fun getModificationTracker(project: Project): ModificationTracker {
        return UastModificationTracker.getInstance(project)
    }

    override fun getOpenApiSpecification(group: PsiFile, endpoint: KtorOasUrlMapping): OpenApiSpecification {
        return endpoint.oasInfo
    }
}
