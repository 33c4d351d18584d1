/*
 * Pairs a route's path expressions with content types collected separately.
 */
package io.ktor.ide

import org.jetbrains.uast.UExpression

data class PathSegment(val segments: List<UExpression>) {
    val contentTypes = mutableSetOf<String>()
}
