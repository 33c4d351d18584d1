/*
 * Walks Kotlin code through UAST to collect Ktor endpoint mappings: each HTTP-method call on a
 * Route receiver becomes a KtorUrlMapping whose path joins the segments pushed by the routing
 * calls around it. Path segments form a stack that visitCallExpression pushes and
 * afterVisitCallExpression pops, so calls inside nested lambdas see the paths of their enclosing
 * calls. Content types found by plugin installation calls attach to the innermost segment or to
 * the routing root. Calls to Route extension functions are followed into their declarations. A map
 * from parameter to body lets a passed Route lambda be visited at the point where the callee
 * invokes it, and a recursion guard stops cycles.
 */
package io.ktor.ide

import com.intellij.microservices.oas.OasTag
import com.intellij.openapi.util.RecursionGuard
import com.intellij.openapi.util.RecursionManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiType
import io.ktor.ide.oas.getKtorOasTags
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UCallableReferenceExpression
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.ULambdaExpression
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UParameter
import org.jetbrains.uast.USimpleNameReferenceExpression
import org.jetbrains.uast.getUastParentOfType
import org.jetbrains.uast.isUastChildOf
import org.jetbrains.uast.resolveToUElement
import org.jetbrains.uast.toUElement
import org.jetbrains.uast.withContainingElements
import org.jetbrains.uast.kotlin.KotlinReceiverUParameter
import org.jetbrains.uast.kotlin.KotlinUFunctionCallExpression
import org.jetbrains.uast.visitor.AbstractUastVisitor

/**
 * When collectTags is false every mapping gets an empty tag list. One instance builds up state
 * over a whole traversal, so visiting more code adds to the mappings already collected.
 */
class KtorRoutingVisitor(private val collectTags: Boolean = false) : AbstractUastVisitor() {

    /**
     * Raw mappings, possibly duplicated when the same declaration is reached from several call
     * sites; sortedMappings post-processes them.
     */
    private val urlMappings = mutableListOf<KtorUrlMapping>()
    /**
     * Source of the last Application routing call seen, stored as rootRoutingCall in every mapping
     * created afterwards.
     */
    private var routingCall: KtCallExpression? = null
    /**
     * Content types registered while no path segment is open; every mapping includes them.
     */
    private val routingContentTypes = mutableSetOf<String>()
    /**
     * Keyed by call node, so a call already being visited further up the stack is not entered
     * again through extension-function recursion.
     */
    private val recursionGuard: RecursionGuard<Any> = RecursionManager.createGuard(javaClass.name)
    private val pathSegments = mutableListOf<PathSegment>()

    /**
     * Null at routing level, which sends content types to routingContentTypes instead.
     */
    private val currentPathSegment get() = pathSegments.lastOrNull()

    /**
     * Binds the declared function-typed parameter of a callee to the lambda body passed at the
     * current call site, valid only while that callee is being visited.
     */
    private val passedRouteFunctionBodiesByParameter = hashMapOf<UParameter, UExpression>()

    val sortedMappings: List<KtorUrlMapping>
        get() = urlMappings.uniqueAndSorted()

    /**
     * For example, a Route.() -> Unit lambda has one parameter and no value parameters, so 1 - 1
     * == 0 and the receiver type is returned.
     */
    private fun getReceiverType(lambda: ULambdaExpression): PsiType? {
        // the first parameter is the receiver when there is one more parameter than value parameters
        return if (lambda.parameters.size - 1 == lambda.valueParameters.size) {
            lambda.parameters.first().type
        } else {
            null
        }
    }

    /**
     * A Kotlin extension function exposes its receiver as a KotlinReceiverUParameter in the first
     * position; any other first parameter means there is no receiver.
     */
    private fun getReceiverType(method: UMethod): PsiType? {
        return method.uastParameters.firstOrNull()?.takeIf {
            it is KotlinReceiverUParameter
        }?.type
    }

    /**
     * Resolves the body that will run with a Route receiver, from an inline lambda, a callable
     * reference such as ::myRoutes, or a name that refers to a parameter bound in
     * passedRouteFunctionBodiesByParameter when a lambda is forwarded to another call.
     */
    private fun getLastArgumentsBodyIfRouteExtensionLambda(call: UCallExpression): UExpression? {
        when (val lastArgument = call.valueArguments.lastOrNull()) {
            is ULambdaExpression -> {
                val receiverType = getReceiverType(lastArgument)
                if (receiverType?.inheritsRoute() == true) {
                    return lastArgument.body
                }
            }
            is UCallableReferenceExpression -> {
                val resolvedBody = lastArgument.resolve().toUElement(UMethod::class.java)
                if (resolvedBody != null) {
                    val receiverType = getReceiverType(resolvedBody)
                    if (receiverType?.inheritsRoute() == true) {
                        return resolvedBody.uastBody
                    }
                }
            }
            is USimpleNameReferenceExpression -> {
                return (lastArgument.resolveToUElement() as? UParameter)?.let {
                    passedRouteFunctionBodiesByParameter[it]
                }
            }
        }
        return null
    }

    /**
     * Detects calls like block() inside a visited callee, where the callee expression resolves to
     * a function-typed parameter rather than a function; the parameter counts only if a body is
     * currently bound to it.
     */
    private fun extractPassedLambdaParameter(call: UCallExpression): UElement? {
        val ktCall = call as? KotlinUFunctionCallExpression ?: return null
        val calleeExpr = ktCall.sourcePsi.calleeExpression ?: return null
        val functionParameter = ktCall.baseResolveProviderService.resolveToDeclaration(calleeExpr)
        val parameter = functionParameter.toUElement()

        if (parameter != null && passedRouteFunctionBodiesByParameter.containsKey(parameter)) {
            return parameter
        }
        return null
    }

    /**
     * Binds the caller's lambda to the callee's last parameter, then visits the callee so that
     * routes in the lambda are collected under any segments the callee pushes before invoking it.
     */
    private fun processLastArgumentsBodyIfRouteExtensionLambda(call: UCallExpression): Boolean {
        val lambda = getLastArgumentsBodyIfRouteExtensionLambda(call) ?: return false
        if (!call.receiverType.inheritsRoute()) return false
        val resolvedMethod = call.resolve() ?: return false

        // assume the last method parameter is function type with Route as receiver
        val lambdaParameter = (resolvedMethod.parameters.last() as? PsiElement).toUElement(UParameter::class.java) ?: return false
        // If the parameter is already bound, the callee is being visited further up the stack; it
        // is skipped, but true is still returned so the call's children are not visited again.
        if (!passedRouteFunctionBodiesByParameter.containsKey(lambdaParameter)) {
            passedRouteFunctionBodiesByParameter[lambdaParameter] = lambda
            resolvedMethod.toUElement()!!.accept(this)
            // Removing the binding keeps it from leaking to later, unrelated calls of the same
            // function.
            passedRouteFunctionBodiesByParameter.remove(lambdaParameter)
        }
        return true
    }

    private fun processLambdaParameter(call: UCallExpression): Boolean {
        val lambdaParameter = extractPassedLambdaParameter(call) ?: return false
        // Visits the caller's lambda body with the path stack as it stands inside the callee.
        passedRouteFunctionBodiesByParameter[lambdaParameter]!!.accept(this)
        return true
    }

    private fun processContentNegotiation(node: UCallExpression) {
        // For example, install(ContentNegotiation) inside route("/api") adds its types only to
        // that route's segment.
        val contentTypes = currentPathSegment?.contentTypes ?: routingContentTypes
        val supportedContentTypes = node.getSupportedContentTypes()
        contentTypes.addAll(supportedContentTypes)
    }

    override fun visitCallExpression(node: UCallExpression): Boolean {
        // doPreventingRecursion returns null for a node already being visited, and the elvis then
        // yields true to skip its children. In each branch, false lets UAST descend into the
        // arguments, so lambda bodies are visited under any segment just pushed, while true means
        // the branch handled the subtree itself.
        return recursionGuard.doPreventingRecursion(node, true) {
            if (node.methodName == "authenticate" && node.receiverType.inheritsRoute()) {
                // do not process children explicitly since they are going to be derived from LambdaExpressions
                false
            } else if (node.methodName == "rateLimit" && node.receiverType.inheritsRoute()) {
                // do not process children explicitly since they are going to be derived from LambdaExpressions
                false
            } else if (node.methodName == "routing" && node.receiverType.isApplication()) {
                // No segment is pushed, because routing adds nothing to the path.
                routingCall = node.sourcePsi as? KtCallExpression
                false
            } else if (node.methodName in INTERMEDIATE_ROUTING_METHODS &&
                node.receiverType.inheritsRoute()
            ) {
                // Pushed before the children are visited, so nested calls inherit this prefix
                // until afterVisitCallExpression pops it.
                pathSegments += PathSegment(KtorUrlPathSpecification.getPathSegments(node))
                false
            } else if (node.methodName in FINAL_ROUTING_METHODS && node.receiverType.inheritsRoute()) {
                pathSegments += PathSegment(KtorUrlPathSpecification.getPathSegments(node))
                // For example, route("/api") { get("/users") } leaves two stacked segments whose
                // expressions flatten into one list for parsePath.
                val allSegments = pathSegments.flatMap { it.segments }
                val url = parsePath(allSegments)
                // A method name with no RequestMethod ends the branch without a mapping.
                val method = RequestMethod.of(node.methodName) ?: return@doPreventingRecursion false

                // Taken from the whole stack at this moment, so types registered after this call
                // do not reach this mapping.
                val contentTypes = getAllContentTypes()
                val urlTags = collectTags(allSegments)
                urlMappings += KtorUrlMapping(
                    urlPath = url,
                    requestMethod = method,
                    rootRoutingCall = routingCall,
                    tags = urlTags,
                    contentTypes = contentTypes,
                    navigationTargetElement = node.sourcePsi
                )
                false
            } else if (node.isInstallPluginMethod()) {
                // Returning true keeps the visitor out of the installation call's arguments.
                processContentNegotiation(node)
                true
            } else if (processLastArgumentsBodyIfRouteExtensionLambda(node)) {
                true
            } else if (processLambdaParameter(node)) {
                true
            } else if (node.receiverType.inheritsRoute()) {
                // unknown extension function -> discover it recursively
                val method = node.resolve() ?: return@doPreventingRecursion false
                // The resolved declaration is taken into UAST and visited, so routes inside it are
                // collected under the current segments.
                val element = method.getUastParentOfType<UElement>() ?: return@doPreventingRecursion false
                element.accept(this)
                true
            } else {
                false
            }
        } ?: true
    }

    override fun afterVisitCallExpression(node: UCallExpression) {
        // The same name and receiver test as the pushes in visitCallExpression, so each pushed
        // segment is popped once its call has been visited.
        if (node.methodName in ALL_ROUTING_METHODS && node.receiverType.inheritsRoute()) {
            pathSegments.removeLast()
        }
    }

    /**
     * Union of the root types and every open segment's types, for example root {json} plus an
     * enclosing route's {xml} gives {json, xml}.
     */
    private fun getAllContentTypes(): Set<String> {
        val allTypes = mutableSetOf<String>()
        allTypes.addAll(routingContentTypes)
        for (pathSegment in pathSegments) {
            allTypes.addAll(pathSegment.contentTypes)
        }
        return allTypes
    }

    /**
     * For each path expression, walks that element and its ancestors outward and keeps
     * routing-related calls and location annotations, whose OAS tags are added in path order.
     */
    private fun collectTags(url: List<UExpression>): List<OasTag> {
        if (!collectTags) return emptyList()
        return mutableListOf<OasTag>().also {
            url.forEachIndexed { i, expr ->
                expr?.withContainingElements
                    ?.filter { uElement ->
                        // skip nested expressions of previously added path segments
                        val prev = url.getOrNull(i - 1)
                        // Ancestors of the previous segment's expression were already walked for
                        // that segment, so they are dropped here to avoid duplicate tags.
                        prev == null || !prev.isUastChildOf(uElement, false)
                    }
                    ?.filter { uElement ->
                        isOneOfHttpMethodCalls(uElement) ||
                            isRouteExtensionMethod(uElement) ||
                            isRoutingMethodCall(uElement) ||
                            isLocationAnnotation(uElement)
                    }
                    ?.flatMap { uElement -> uElement.sourcePsi.getKtorOasTags() }
                    ?.let { seq -> it.addAll(seq) }
            }
        }
    }

}
