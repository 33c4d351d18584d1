// Stand-in for the IDE's URL authority (host and port).
package com.intellij.microservices.url

sealed class Authority {
    data class Exact(val text: String) : Authority()
}
