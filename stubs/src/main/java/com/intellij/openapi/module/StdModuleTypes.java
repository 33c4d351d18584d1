// Stand-in for the IDE's standard module types: only what the plugin calls.
package com.intellij.openapi.module;

public final class StdModuleTypes {
    public static final ModuleType<?> JAVA = new ModuleType<>("JAVA_MODULE");
}
