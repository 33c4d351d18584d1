// Stand-in for the IDE's kinds of endpoints listed in the Endpoints view.
package com.intellij.microservices.endpoints

data class EndpointType(val id: String)

object EndpointTypes {
    val HTTP_SERVER_TYPE = EndpointType("HTTP-Server")
    val WEBSOCKET_SERVER_TYPE = EndpointType("WebSocket-Server")
}
