/*
 * Builds a method name for a route by joining a lowercase or capitalised method name with each
 * alphanumeric path segment in capitalised form.
 */
package io.ktor.ide.actions

import java.util.Locale

fun camelCase(name: String, uppercase: Boolean = true): String {
    val first = if (uppercase) name[0].uppercaseChar() else name[0].lowercaseChar()
    return first + name.drop(1).lowercase(Locale.getDefault())
}

fun calculateRouteMethodName(route: String, methodName: String, uppercase: Boolean = false): String {
    val inFileRouteName: String = if (route == "") {
        "EmptyRoute"
    } else {
        // For route "/users/{id}" and method "get", the segments "users" and "id" become "Users"
        // and "Id", giving "getUsersId"; empty segments are dropped first, so camelCase never gets
        // an empty string.
        route.split('/')
            .asSequence()
            .filter { segment -> segment.isNotEmpty() && segment.any { it.isLetterOrDigit() } }
            .map { segment -> segment.filter { it.isLetterOrDigit() } }
            .joinToString("", transform = ::camelCase)
    }
    return camelCase(methodName, uppercase) + inFileRouteName
}
