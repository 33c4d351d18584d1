// Stand-in for the IDE's kinds of Java source roots: the paths of a module's main source folders.
package org.jetbrains.jps.model.java;

import java.util.Set;

public final class JavaModuleSourceRootTypes {
    public static final Set<String> SOURCES = Set.of("src/main/java", "src/main/kotlin");
}
