package io.ktor.ide

import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UCallableReferenceExpression
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.ULambdaExpression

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
}
