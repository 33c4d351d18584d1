// Stand-in for the IDE's list of installed plugins: the one plugin the stand-in host loads, from its plugin.xml.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;
import host.PluginDescriptor;

public class PluginManagerCore {
    public static IdeaPluginDescriptor[] getPlugins() {
        return new IdeaPluginDescriptor[]{
            new IdeaPluginDescriptor(PluginId.getId(PluginDescriptor.INSTANCE.tag("id")), PluginDescriptor.INSTANCE.tag("version"))
        };
    }
}
