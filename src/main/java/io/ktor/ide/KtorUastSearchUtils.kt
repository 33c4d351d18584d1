/*
 * Finds Ktor routing code in a module and classifies UAST elements and PSI types against Ktor
 * class names. searchSatisfyingUElementByName runs a word search and lifts each hit to an
 * enclosing element, which predicates such as isRoutingMethod or isRouteExtensionMethod then
 * filter. Those predicates rest on type checks built from isEqualTo and superTypesWithSelf.
 * parsePath turns path argument expressions into a UrlPath through the shared parser, following
 * variable references to their initializers.
 */
package io.ktor.ide

import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.references.UrlPksParser
import com.intellij.model.search.LeafOccurrenceMapper
import com.intellij.model.search.SearchContext
import com.intellij.model.search.SearchService
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiPrimitiveType
import com.intellij.psi.PsiType
import com.intellij.psi.util.PartiallyKnownString
import io.ktor.ide.oas.getElementCommentsDescriptor
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.ULambdaExpression
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UQualifiedReferenceExpression
import org.jetbrains.uast.UReferenceExpression
import org.jetbrains.uast.UVariable
import org.jetbrains.uast.getUastParentOfType
import org.jetbrains.uast.toUElementOfType
import org.jetbrains.uast.expressions.UStringConcatenationsFacade
import org.jetbrains.uast.visitor.AbstractUastVisitor

/**
 * Searches code-only occurrences of elementName within the module scope, maps each one to its
 * nearest enclosing T and keeps it only if predicate accepts it; T must be reified for
 * getUastParentOfType.
 */
inline fun <reified T : UElement> searchSatisfyingUElementByName(
    module: Module,
    elementName: String,
    crossinline predicate: (T) -> Boolean
): Collection<T> {
    return SearchService.getInstance().searchWord(module.project, elementName)
        .inContexts(SearchContext.IN_CODE)
        .inScope(module.moduleScope)
        .buildQuery(LeafOccurrenceMapper { occurrence ->
            if (occurrence.offsetInStart != 0) return@LeafOccurrenceMapper emptySet()
            val foundElement = occurrence.start.getUastParentOfType<T>() ?: return@LeafOccurrenceMapper emptySet()
            if (!predicate(foundElement)) emptySet() else setOf(foundElement)
        }).findAll()
}

fun searchRoutingCalls(module: Module): Collection<UCallExpression> {
    return searchSatisfyingUElementByName(module, "routing") { call -> isRoutingMethod(call) }
}

fun searchRouteExtensions(module: Module): Collection<UMethod> {
    // Runs one search per simple name of ROUTE_CLASSES (the word an index holds) and concatenates
    // the results with no deduplication.
    return ROUTE_CLASSES.map { it.substringAfterLast('.') }.distinct()
        .flatMap { searchSatisfyingUElementByName<UMethod>(module, it) { isRouteExtensionMethod(it) } }
}

/**
 * For a qualified expression such as a.b(), the selector call is returned; a non-call selector or
 * any other element gives null.
 */
fun UElement.toCall() = when (this) {
        is UCallExpression -> this
        is UQualifiedReferenceExpression -> selector as? UCallExpression
        else -> null
    }

fun isRouteExtensionMethod(elem: UElement): Boolean = when {
    elem is UMethod -> {
        // Only the first parameter counts; a method without parameters gives a null type, which
        // inheritsRoute treats as false.
        val firstParameterType = elem.uastParameters.getOrNull(0)?.type
        firstParameterType.inheritsRoute()
    }
    else -> false
}

fun isRoutingMethodCall(elem: UElement) = isMethodCallSatisfying(elem) { isRoutingMethod(it) }

fun isOneOfHttpMethodCalls(elem: UElement) = isMethodCallSatisfying(elem) { isOneOfHttpMethods(it) }

fun isMethodCallSatisfying(elem: UElement, predicate: (UCallExpression) -> Boolean): Boolean {
    val expr = elem.toCall() ?: return false
    return predicate(expr)
}

/**
 * The name must be in ALL_ROUTING_METHODS and the receiver must either derive from a route class
 * or equal a routing class.
 */
internal fun isOneOfHttpMethods(call: UCallExpression) = (call.methodName in ALL_ROUTING_METHODS)
        && (call.receiverType.inheritsRoute() || call.receiverType.isRouting())

fun isRoutingMethod(call: UCallExpression) = call.methodName == "routing" && call.receiverType.isApplication()

fun isLocationAnnotation(elem: UElement) = elem is UAnnotation && elem.qualifiedName == "io.ktor.locations.Location"

fun PsiType?.isApplication() = APPLICATION_CLASSES.any { isEqualTo(it) }

fun PsiType?.isRoute() = ROUTE_CLASSES.any { isEqualTo(it) }
internal fun PsiType?.inheritsRoute() = superTypesWithSelf().any { it.isRoute() }

internal fun PsiType?.inheritsParameters() = superTypesWithSelf().any { it.isParameters() }

fun PsiType?.isParameters() = isEqualTo("io.ktor.http.Parameters")

fun PsiType?.isHttpClient() = isEqualTo("io.ktor.client.HttpClient")

fun PsiType?.isTestAppEngine() = isEqualTo("io.ktor.server.testing.TestApplicationEngine")

fun PsiType?.isRouting() = ROUTING_CLASSES.any { isEqualTo(it) }

fun PsiType?.isString() = isEqualTo("java.lang.String")

/**
 * Compares by qualified-name text; null and non-class types such as primitives or arrays always
 * give false.
 */
fun PsiType?.isEqualTo(fqname: String) = (this as? PsiClassType)?.equalsToText(fqname) ?: false

/**
 * A single parser with query parameter parsing enabled, shared by every parsePath call.
 */
internal val parser: UrlPksParser = UrlPksParser(parseQueryParameters = true)

/**
 * A reference is resolved to a variable whose initializer is parsed recursively; an unresolved
 * reference or a variable without an initializer gives null, and any other expression is read as a
 * string concatenation.
 */
private fun buildPks(expression: UExpression): PartiallyKnownString? {
    return when (expression) {
        is UReferenceExpression ->
            expression.resolve().toUElementOfType<UVariable>()?.uastInitializer?.let { buildPks(it) }
        else -> UStringConcatenationsFacade.createFromUExpression(expression)?.asPartiallyKnownString()
    }
}

/**
 * Null arguments and those that yield no string are skipped and the remaining segments are joined
 * in order with empty ones removed, e.g. segments "", "api" and then "users" give api, users.
 */
fun parsePath(path: List<UExpression?>) =
    UrlPath(path.filterNotNull().mapNotNull { buildPks(it) }.map { parser.parseUrlPath(it).urlPath.segments }.flatten().filterNot { it.isEmpty() })
fun PsiType?.inheritsKtorHttpClient() = superTypesWithSelf().any { it.isHttpClient() }

internal fun PsiType?.inheritsTestAppEngine() = superTypesWithSelf().any { it.isTestAppEngine() }

/**
 * Returns the supertypes reported by superTypes followed by the type itself, so a null receiver
 * gives an empty list.
 */
fun PsiType?.superTypesWithSelf() = (this?.superTypes.orEmpty().toList() + this).filterNotNull()

/**
 * Calls that open a nested route.
 */
val INTERMEDIATE_ROUTING_METHODS = listOf("route")

/**
 * Calls that handle requests, the names RequestMethod.of maps.
 */
val FINAL_ROUTING_METHODS = listOf("get", "post", "put", "patch", "delete", "head", "options", "handle", "sse", "webSocket")

val ALL_ROUTING_METHODS = INTERMEDIATE_ROUTING_METHODS + FINAL_ROUTING_METHODS

/**
 * The Locations and Resources annotations of typed routes.
 */
val TYPED_ROUTES_ANNOTATIONS = listOf("io.ktor.locations.Location", "io.ktor.server.locations.Location", "io.ktor.resources.Resource")

/**
 * Ktor's install(...) of a plugin into an application or a route.
 */
fun UCallExpression.isInstallPluginMethod() =
    methodName == "install" && (receiverType.isApplication() || receiverType.inheritsRoute())

/**
 * The trailing lambda of an install call when the lambda's receiver type inherits fqName; null
 * otherwise.
 */
fun UCallExpression.getPluginConfigBodyOrNull(fqName: String): UElement? {
    if (!isInstallPluginMethod()) return null
    val lambda = valueArguments.lastOrNull() as? ULambdaExpression ?: return null
    val receiverType = lambda.parameters.firstOrNull()?.takeIf { lambda.parameters.size == lambda.valueParameters.size + 1 }?.type
    return lambda.takeIf { receiverType.inheritsFqName(fqName) }
}

fun PsiType?.inheritsFqName(fqName: String) = superTypesWithSelf().any { it.isEqualTo(fqName) }

/**
 * A primitive type whose boxed class is fqName, such as int for java.lang.Integer.
 */
fun PsiType?.isEqualBoxedType(fqName: String) = (this as? PsiPrimitiveType)?.boxedTypeName == fqName

/**
 * Every supertype, the supertypes of supertypes included, each once.
 */
fun PsiType.allSuperTypes(): List<PsiType> = superTypes.flatMap { listOf(it) + it.allSuperTypes() }.distinct()

/**
 * The text of the comment on a declaration or statement, its tag lines left out; null when there is
 * none.
 */
fun PsiElement.getElementComment(): String? = getElementCommentsDescriptor()?.documentation?.ifBlank { null }

/**
 * The URL mappings of the routes inside this element (this element itself too with includeThis).
 */
fun UElement?.collectUrlMappingsInside(includeThis: Boolean = false): List<KtorUrlMapping> {
    val root = this ?: return emptyList()
    val visitor = KtorRoutingVisitor()
    if (includeThis) {
        root.accept(visitor)
    } else {
        // Each element under the root is handed whole to the routing visitor.
        root.accept(object : AbstractUastVisitor() {
            override fun visitElement(node: UElement): Boolean {
                if (node === root) return false
                node.accept(visitor)
                return true
            }
        })
    }
    return visitor.sortedMappings
}

/**
 * The configuration classes of Ktor's StatusPages plugin: 1.x, then 2.0 and later.
 */
val STATUS_PAGES_CONFIG_CLASSES = listOf("io.ktor.features.StatusPages.Configuration", "io.ktor.server.plugins.statuspages.StatusPagesConfig")

fun isStatusPagesConfig(type: PsiType?) = STATUS_PAGES_CONFIG_CLASSES.any { type.isEqualTo(it) }

/**
 * Ktor's plugin interfaces (2.0 and later), then 1.x's feature interface.
 */
val PLUGIN_CLASSES = listOf(
    "io.ktor.server.application.Plugin", "io.ktor.server.application.BaseApplicationPlugin", "io.ktor.server.application.ApplicationPlugin",
    "io.ktor.server.application.RouteScopedPlugin", "io.ktor.application.ApplicationFeature"
)

/**
 * Whether the type is a Ktor plugin: a plugin interface, or a type that extends one.
 */
fun inheritsApplicationPlugin(type: PsiType?) = type != null && (listOf(type) + type.allSuperTypes()).any { t -> PLUGIN_CLASSES.any { t.isEqualTo(it) } }
