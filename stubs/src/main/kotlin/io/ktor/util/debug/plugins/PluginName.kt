// Stand-in for the Ktor server library's coroutine context element that names the plugin whose handler runs, put
// in the context when a debugger is attached (Ktor's own libraries are not used here).
package io.ktor.util.debug.plugins

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class PluginName(val pluginName: String) : AbstractCoroutineContextElement(PluginName) {
    companion object Key : CoroutineContext.Key<PluginName>
}
