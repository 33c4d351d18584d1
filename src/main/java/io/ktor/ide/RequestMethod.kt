/*
 * Models a route's request method as either an HTTP method or a websocket, each with its URL
 * schemes, and parses method names into it. Equality uses only the method string and the schemes.
 */
package io.ktor.ide

import com.intellij.microservices.url.UrlConstants

sealed class RequestMethod(val method: String) {
    abstract val schemes: List<String>

    class HttpRequestMethod(httpMethod: HttpMethod) : RequestMethod(httpMethod.value) {
        enum class HttpMethod(val value: String) {
            // HANDLE and SSE are reported with the GET request method
            GET("GET"),
            HANDLE("GET"),
            SSE("GET"),
            POST("POST"),
            PUT("PUT"),
            HEAD("HEAD"),
            PATCH("PATCH"),
            DELETE("DELETE"),
            OPTIONS("OPTIONS")
        }

        override val schemes: List<String> = UrlConstants.HTTP_SCHEMES
    }

    data object Websocket : RequestMethod("WEBSOCKET") {
        override val schemes: List<String> = UrlConstants.WS_SCHEMES
    }

    companion object {
        /**
         * Matching is on enum names after uppercasing, so "sse" gives an SSE-based instance whose
         * method is GET. A null or unknown name returns null.
         */
        fun of(methodName: String?): RequestMethod? {
            val upperMethodName = methodName?.uppercase()
            // Websocket is checked first because it has no HttpMethod entry.
            if (Websocket.method == upperMethodName) return Websocket
            val method = HttpRequestMethod.HttpMethod.entries.firstOrNull { it.name == upperMethodName } ?: return null
            return HttpRequestMethod(method)
        }
    }

    /**
     * The subclass is ignored: HttpRequestMethod(GET) equals HttpRequestMethod(HANDLE), since both
     * have method GET and HTTP schemes.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RequestMethod) return false

        if (method != other.method) return false
        if (schemes != other.schemes) return false

        return true
    }

    override fun hashCode(): Int {
        // Built from the same two fields as equals, so equal instances hash alike.
        var result = method.hashCode()
        result = 31 * result + schemes.hashCode()
        return result
    }
}
