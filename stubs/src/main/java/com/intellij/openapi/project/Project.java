// Stand-in for the IDE's project: a folder opened by the host start, with its modules and project services.
package com.intellij.openapi.project;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.util.messages.MessageBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Project extends UserDataHolderBase {
    private final String name;
    final List<Module> modules = new ArrayList<>();
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
    private final MessageBus messageBus = new MessageBus();

    public Project(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** An opened project stays open for the run. */
    public boolean isDisposed() {
        return false;
    }

    public void addModule(Module module) {
        modules.add(module);
    }

    /**
     * The project service registered for {@code type} in plugin.xml, or the light {@code @Service} class itself, created
     * on its first request; null if neither.
     */
    public <T> T getService(Class<T> type) {
        return type.cast(services.computeIfAbsent(type, t -> {
            Object service = host.PluginDescriptor.INSTANCE.service("projectService", t, this);
            return service != null || !t.isAnnotationPresent(com.intellij.openapi.components.Service.class) ? service
                : host.PluginDescriptor.INSTANCE.lightService(t, this);
        }));
    }

    public MessageBus getMessageBus() {
        return messageBus;
    }
}
