package io.ktor.ide.kotlin.debug.stacktrace

/**
 * Receivers of the Ktor server plugin API's handler functions: the plugin builders (`onCall`, `onCallReceive`,
 * `onCallRespond`, `on`) and the call contexts whose `transformBody` takes a handler.
 */
val KNOWN_HANDLER_FQNAMES: Set<String> = setOf(
    "io.ktor.server.application.PluginBuilder",
    "io.ktor.server.application.RouteScopedPluginBuilder",
    "io.ktor.server.application.OnCallReceiveContext",
    "io.ktor.server.application.OnCallRespondContext",
)
