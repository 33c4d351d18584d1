// Stand-in for the host's Kotlin form of a request parameter: its Kotlin name and type, and its name on the wire.
package com.intellij.microservices.client.generator.utils

data class KotlinClientParameter(val name: String, val type: String, val httpName: String = name)
