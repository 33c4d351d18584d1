/*
 * Collects Ktor route mappings per module and exposes them to the IDE's URL resolution, along with
 * a helper that reads serialization content types. getAllUrlMappings runs one routing visitor over
 * routing calls and route extensions, and caches the sorted result per module until UAST or Java
 * library changes. KtorUrlResolver lists those mappings as localhost targets for every module that
 * has the Ktor library, and matches requested paths against them segment by segment.
 * getSupportedContentTypes reads a configuration lambda and maps known serializer calls to MIME
 * types.
 */
package io.ktor.ide

import com.intellij.java.library.JavaLibraryModificationTracker
import com.intellij.microservices.url.Authority
import com.intellij.microservices.url.UrlPath.PathSegment
import com.intellij.microservices.url.UrlResolveRequest
import com.intellij.microservices.url.UrlResolver
import com.intellij.microservices.url.UrlResolverFactory
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.uast.UastModificationTracker
import io.ktor.ide.oas.getContentTypeCallParameter
import org.jetbrains.kotlin.idea.base.psi.kotlinFqName
import org.jetbrains.kotlin.name.FqName
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.visitor.AbstractUastVisitor

/**
 * Ktor's serialization functions on a ContentNegotiation configuration.
 */
val KTOR_XML_METHOD = FqName("io.ktor.serialization.kotlinx.xml.xml")
val KTOR_GSON_METHOD = FqName("io.ktor.serialization.gson.gson")
val KTOR_JSON_METHOD = FqName("io.ktor.serialization.kotlinx.json.json")
val KTOR_JACKSON_METHOD = FqName("io.ktor.serialization.jackson.jackson")
val KTOR_REGISTER_METHOD = FqName("io.ktor.serialization.Configuration.register")

/**
 * Runs the block under the current progress indicator, or under a fresh one when no process runs.
 */
fun <T> withProgress(block: () -> T): T {
    val progressManager = ProgressManager.getInstance()
    // Reuses an indicator that is already running, so a nested call does not start a second
    // process.
    if (progressManager.progressIndicator != null) return block()
    return progressManager.runProcess(block, EmptyProgressIndicator())
}

fun getAllUrlMappings(module: Module): List<KtorUrlMapping> {
    // The cache is keyed to the module. The lambda runs only when no valid value is stored, and
    // its result lives until one of the two trackers below changes.
    return CachedValuesManager.getManager(module.project).getCachedValue(module) {
        // One visitor gathers mappings from both searches, so routes found in routing calls and in
        // route extensions end up in one sorted list.
        val visitor = KtorRoutingVisitor()
        io.ktor.ide.withProgress {
            searchRoutingCalls(module)
                .forEach { it.accept(visitor) }
            searchRouteExtensions(module)
                .forEach { it.accept(visitor) }
        }
        val results = visitor.sortedMappings

        CachedValueProvider.Result.create(
            results,
            UastModificationTracker.getInstance(module.project),
            JavaLibraryModificationTracker.getInstance(module.project)
        )
    }
}

fun UCallExpression.getSupportedContentTypes(): Set<String> {
    // Without a configuration lambda on this call there is nothing to inspect, so the result is
    // empty.
    val lambdaExpression = getPluginConfigBodyOrNull("io.ktor.serialization.Configuration") ?: return emptySet()
    val visitor = object : AbstractUastVisitor() {
        val contentTypes = mutableSetOf<String>()

        override fun visitCallExpression(node: UCallExpression): Boolean {
            // Calls made on any receiver other than a serialization configuration are skipped, for
            // example a helper call on a different object.
            val inheritsSerializationConfiguration = node.receiverType.inheritsFqName("io.ktor.serialization.Configuration")
            if (!inheritsSerializationConfiguration) {
                // Returning true from a UAST visit tells the visitor not to descend into that
                // call's children.
                return true
            }
            val function = node.resolve() ?: return true
            val functionCallFqn = function.kotlinFqName ?: return true
            // A set merges duplicates: a lambda calling both gson and json yields the single entry
            // application/json.
            contentTypes += when (functionCallFqn) {
                KTOR_XML_METHOD -> listOf("application/xml")
                KTOR_GSON_METHOD -> listOf("application/json")
                KTOR_JSON_METHOD -> listOf("application/json")
                KTOR_JACKSON_METHOD -> listOf("application/json")
                KTOR_REGISTER_METHOD -> {
                    node.getContentTypeCallParameter("*/*")
                }
                else -> {
                    // Any other resolved function adds nothing.
                    return true
                }
            }
            return true
        }
    }
    lambdaExpression.accept(visitor)
    return visitor.contentTypes
}

/**
 * Gives each project a KtorUrlResolver.
 */
class KtorUrlResolverFactory : UrlResolverFactory {
    override fun forProject(project: Project): UrlResolver = KtorUrlResolver(project)
}

/**
 * Ktor routes as URL targets: one per mapping of the modules that have the Ktor library, on localhost.
 */
class KtorUrlResolver(private val project: Project) : UrlResolver {
    /**
     * Every call walks all modules again, but each module's list comes from the cache in
     * getAllUrlMappings.
     */
    override fun getVariants(): Iterable<UrlTargetInfo> =
        ProjectUtil.getModules(project).filter { hasKtorLibrary(it) }.flatMap { getAllUrlMappings(it) }
            .map { KtorUrlTargetInfo(it, listOf(Authority.Exact("localhost"))) }

    /**
     * The targets whose path matches the request's, a variable matching any one segment, and whose
     * method is the requested one when one is named.
     */
    override fun resolve(request: UrlResolveRequest): Iterable<UrlTargetInfo> {
        // Empty segments are dropped from the request side only, before the lengths are compared.
        val requested = request.path.segments.filterNot { it.isEmpty() }
        // Example: a target users/{id} and a request users/42 both have two segments. users equals
        // users and the variable matches 42, so the target is kept unless a named method differs.
        // A request users/42/posts is rejected on length alone.
        return getVariants().filter { target ->
            (request.method == null || request.method in target.methods) &&
                target.path.segments.size == requested.size &&
                target.path.segments.zip(requested).all { (own, asked) -> own is PathSegment.Variable || asked is PathSegment.Variable || own == asked }
        }
    }
}
