package io.ktor.ide.kotlin.debug.stacktrace

import com.intellij.debugger.engine.evaluation.EvaluationContext
import com.sun.jdi.ClassType
import com.sun.jdi.ObjectReference
import com.sun.jdi.StringReference
import com.sun.jdi.Value

/**
 * Reads, in the debuggee, the name of the Ktor plugin whose handler runs: with a debugger attached, the Ktor server
 * runs each plugin handler with a `PluginName` element in its coroutine context.
 */
object PluginNameExtractor {
    private const val CONTINUATION = "kotlin.coroutines.Continuation"
    private const val PLUGIN_NAME = "io.ktor.util.debug.plugins.PluginName"

    /**
     * The plugin name in the context of the continuation [thisObject] (a handler's suspend lambda); null when it is
     * no continuation or its context holds no plugin name.
     */
    fun extractPluginName(thisObject: ObjectReference, ctx: EvaluationContext): String? {
        val type = thisObject.referenceType() as? ClassType ?: return null
        if (type.allInterfaces().none { it.name() == CONTINUATION }) return null
        // The element's class is loaded once an element exists; its companion object `Key` is the context key.
        val pluginNameType = thisObject.virtualMachine().classesByName(PLUGIN_NAME).firstOrNull() ?: return null
        val key = pluginNameType.fieldByName("Key")?.let { pluginNameType.getValue(it) } ?: return null
        val context = invoke(ctx, thisObject, "getContext") as? ObjectReference ?: return null
        val element = invoke(ctx, context, "get", key) as? ObjectReference ?: return null
        return (invoke(ctx, element, "getPluginName") as? StringReference)?.value()
    }

    private fun invoke(ctx: EvaluationContext, target: ObjectReference, name: String, vararg args: Value): Value? {
        val method = target.referenceType().methodsByName(name).firstOrNull { it.argumentTypeNames().size == args.size }
            ?: return null
        return ctx.debugProcess.invokeMethod(ctx, target, method, args.toList())
    }
}
