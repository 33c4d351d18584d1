// Stand-in for the IDE's descriptor of an installed plugin: its id and version.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

public final class IdeaPluginDescriptor {
    private final PluginId pluginId;
    private final String version;

    public IdeaPluginDescriptor(PluginId pluginId, String version) {
        this.pluginId = pluginId;
        this.version = version;
    }

    public PluginId getPluginId() {
        return pluginId;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return pluginId + " " + version;
    }
}
