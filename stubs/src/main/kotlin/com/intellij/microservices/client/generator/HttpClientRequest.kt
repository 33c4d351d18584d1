// Stand-in for the host's description of one HTTP request to generate client code for: only what a generator reads.
package com.intellij.microservices.client.generator

import com.intellij.microservices.client.generator.utils.KotlinClientParameter

class HttpClientRequest(
    /** The HTTP method, e.g. `GET`. */
    val method: String,
    val name: String,
    /** The server URL. */
    val url: String,
    /** The path template, with `{httpName}` placeholders. */
    val path: String,
    val parameters: Map<ParameterPlace, List<KotlinClientParameter>> = emptyMap(),
    val body: KotlinClientParameter? = null,
    val bodyMediaType: String? = null,
    val authentication: Authentication? = null,
) {
    enum class ParameterPlace { PATH, QUERY, HEADER, COOKIE }

    enum class Authentication { BASIC, DIGEST, BEARER }
}
