// Stand-in for the IDE's lookup of run configuration types: the one instance of each registered in plugin.xml.
package com.intellij.execution.configurations;

import host.Extension;
import host.PluginDescriptor;

import java.util.HashMap;
import java.util.Map;

public final class ConfigurationTypeUtil {
    private static final Map<Class<?>, Object> instances = new HashMap<>();

    public static synchronized <T extends ConfigurationType> T findConfigurationType(Class<T> type) {
        return type.cast(instances.computeIfAbsent(type, t -> {
            for (Extension extension : PluginDescriptor.INSTANCE.extensions("configurationType")) {
                if (t.getName().equals(extension.get("implementation"))) return PluginDescriptor.INSTANCE.instantiate(t.getName());
            }
            throw new IllegalStateException(t.getName() + " is not registered in plugin.xml");
        }));
    }
}
