// Stand-in for the IDE's kind of resource roots: the path of a module's main resource folder.
package org.jetbrains.jps.model.java

object JavaResourceRootType {
    val RESOURCE = setOf("src/main/resources")
}
