// Stand-in for the IDE's plugin manager: every class here belongs to the one plugin the stand-in host loads.
package com.intellij.ide.plugins;

public final class PluginManager extends PluginManagerCore {
    public static IdeaPluginDescriptor getPluginByClass(Class<?> type) {
        return getPlugins()[0];
    }
}
