// Stand-in for the IDE's kinds of Java source roots: the paths of a module's main source folders.
package org.jetbrains.jps.model.java

object JavaModuleSourceRootTypes {
    val SOURCES = setOf("src/main/java", "src/main/kotlin")
}
