// The debuggee of the debugger tests: a handler runs in a coroutine whose context names its plugin, as the Ktor
// server runs plugin handlers under a debugger; then a plain function runs in a coroutine without a plugin name.
package io.ktor.ide.kotlin.debug.stacktrace

import io.ktor.util.debug.plugins.PluginName
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

object Debuggee {
    @JvmStatic
    fun main(args: Array<String>) = runBlocking {
        val handler = onCall {
            println("handled")
        }
        withContext(PluginName("Greeting")) { handler() }
        plain()
    }

    fun onCall(handler: suspend () -> Unit) = handler

    fun plain() {
        println("plain")
    }
}
