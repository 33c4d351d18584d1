// Stand-in for the IDE's stored properties of a project: a map kept in memory.
package com.intellij.ide.util;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values stay in memory, one map per project; unlike the IDE's, nothing is saved to disk.
 */
public final class PropertiesComponent {
    private static final Map<Project, PropertiesComponent> instances = new WeakHashMap<>();
    private final Map<String, String> values = new ConcurrentHashMap<>();

    public static synchronized PropertiesComponent getInstance(Project project) {
        return instances.computeIfAbsent(project, p -> new PropertiesComponent());
    }

    public boolean getBoolean(String name) {
        return Boolean.parseBoolean(values.get(name));
    }

    public void setValue(String name, boolean value) {
        values.put(name, String.valueOf(value));
    }

    public long getLong(String name, long defaultValue) {
        String value = values.get(name);
        return value == null ? defaultValue : Long.parseLong(value);
    }

    public void setValue(String name, String value) {
        values.put(name, value);
    }
}
