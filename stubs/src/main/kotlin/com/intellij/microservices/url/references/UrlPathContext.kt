// Stand-in for the IDE's URL context of a place in code: the requests it stands for and the schemes they are served on.
package com.intellij.microservices.url.references

import com.intellij.microservices.url.UrlResolveRequest

class UrlPathContext(val resolveRequests: List<UrlResolveRequest>, val schemes: List<String>) {
    /** The request methods, each once. */
    val methods: List<String> get() = resolveRequests.mapNotNull { it.method }.distinct()
}
