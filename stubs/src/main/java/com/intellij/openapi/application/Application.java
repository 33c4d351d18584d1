// Stand-in for the IDE's application: a plain run, never a unit-test run.
package com.intellij.openapi.application;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Condition;

import host.PluginDescriptor;

import java.awt.GraphicsEnvironment;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

public class Application {
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    /**
     * The application service registered for {@code type} in plugin.xml, or the light {@code @Service} class itself,
     * created on its first request; null if neither.
     */
    public <T> T getService(Class<T> type) {
        return type.cast(services.computeIfAbsent(type, t -> {
            Object service = PluginDescriptor.INSTANCE.service("applicationService", t, this);
            return service != null || !t.isAnnotationPresent(Service.class) ? service : PluginDescriptor.INSTANCE.instantiate(t.getName());
        }));
    }

    public boolean isUnitTestMode() {
        return false;
    }

    public boolean isHeadlessEnvironment() {
        return GraphicsEnvironment.isHeadless();
    }

    /** Runs the action directly. */
    public Future<?> executeOnPooledThread(Runnable action) {
        action.run();
        return CompletableFuture.completedFuture(null);
    }

    /** Runs the action directly; its result, or its failure, in the future. */
    public <T> Future<T> executeOnPooledThread(Callable<T> action) {
        try {
            return CompletableFuture.completedFuture(action.call());
        } catch (Exception e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    /** Runs the action directly. */
    public void invokeAndWait(Runnable runnable) {
        runnable.run();
    }

    /** Runs the action directly. */
    public void invokeLater(Runnable runnable) {
        runnable.run();
    }

    /** Runs the action directly, unless {@code expired} already holds. */
    public void invokeLater(Runnable runnable, ModalityState state, Condition<?> expired) {
        if (!expired.value(null)) runnable.run();
    }

    /** Runs the action directly. */
    public void invokeLater(Runnable runnable, ModalityState state) {
        runnable.run();
    }

    /** Runs the action directly. */
    public void runWriteAction(Runnable action) {
        action.run();
    }

    /** Runs the action directly. */
    public <T> T runWriteAction(Computable<T> action) {
        return action.compute();
    }
}
