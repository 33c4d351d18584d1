// Stand-in for the IDE's JVM member factories by language: the stand-in host has none (no parser builds members).
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;

public final class JVMElementFactories {
    public static JVMElementFactory getFactory(Language language, Project project) {
        return null;
    }
}
