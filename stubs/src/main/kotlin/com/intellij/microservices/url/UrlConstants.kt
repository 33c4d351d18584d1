// Stand-in for the IDE's URL scheme lists.
package com.intellij.microservices.url

object UrlConstants {
    val HTTP_SCHEMES = listOf("http", "https")
    val WS_SCHEMES = listOf("ws", "wss")
}
