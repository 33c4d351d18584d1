// Stand-in for the IDE's import helpers: only what the plugin calls.
package com.intellij.openapi.externalSystem.util;

import com.intellij.openapi.externalSystem.model.DataNode;
import com.intellij.openapi.externalSystem.model.Key;
import com.intellij.openapi.module.Module;

import java.io.File;
import java.util.function.Predicate;

public final class ExternalSystemApiUtil {
    /** The first child of [node] with [key] that [predicate] accepts; null if none. */
    @SuppressWarnings("unchecked")
    public static <T> DataNode<T> findChild(DataNode<?> node, Key<T> key, Predicate<DataNode<T>> predicate) {
        for (DataNode<?> child : node.getChildren()) {
            if (child.getKey() == key && predicate.test((DataNode<T>) child)) return (DataNode<T>) child;
        }
        return null;
    }

    /**
     * The folder of the Gradle build that the module belongs to: the outermost folder holding a settings file
     * around the module, else the module's own folder when it holds a Gradle build file; null otherwise.
     */
    public static String getExternalRootProjectPath(Module module) {
        String root = null;
        for (File dir = module.getDir(); dir != null; dir = dir.getParentFile()) {
            if (new File(dir, "settings.gradle.kts").isFile() || new File(dir, "settings.gradle").isFile()) root = dir.getPath();
        }
        if (root == null && (new File(module.getDir(), "build.gradle.kts").isFile() || new File(module.getDir(), "build.gradle").isFile())) {
            root = module.getDir().getPath();
        }
        return root;
    }
}
