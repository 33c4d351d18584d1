package io.ktor.ide

import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlResolveRequest
import com.intellij.microservices.url.references.UrlPathContext
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UCallableReferenceExpression
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.ULambdaExpression
import org.jetbrains.uast.withContainingElements

/**
 * Where a routing call writes its path.
 */
object KtorUrlPathSpecification {
    /**
     * The path argument of a routing call: its first argument, unless that is the route's body, as
     * in get { } which has no path.
     */
    fun getPathSegments(call: UCallExpression): List<UExpression> =
        listOfNotNull(call.valueArguments.firstOrNull()?.takeUnless { it is ULambdaExpression || it is UCallableReferenceExpression })

    /**
     * The URL of the routing call at or around uElement: its full path (the paths of the routes
     * around it, then its own), its request method and the schemes that method is served on. With
     * includeSubPath, one request for each route beneath the call (the call itself when it is one).
     */
    fun calculateUrlPathContext(uElement: UElement, includeSubPath: Boolean): UrlPathContext {
        val call = uElement.withContainingElements.firstOrNull { isOneOfHttpMethodCalls(it) }?.toCall()
            ?: return UrlPathContext(emptyList(), emptyList())
        val outerSegments = call.withContainingElements.drop(1).filterIsInstance<UCallExpression>()
            .filter { isOneOfHttpMethods(it) }.toList().asReversed().flatMap { getPathSegments(it) }
        val routes = if (includeSubPath) {
            val prefix = parsePath(outerSegments).segments
            call.collectUrlMappingsInside(includeThis = true).map { UrlPath(prefix + it.urlPath.segments) to it.requestMethod }
        } else {
            listOfNotNull(RequestMethod.of(call.methodName)?.let { parsePath(outerSegments + getPathSegments(call)) to it })
        }
        return UrlPathContext(
            routes.map { (path, method) -> UrlResolveRequest(null, null, path, method.method) },
            routes.flatMap { it.second.schemes }.distinct()
        )
    }
}
