// Stand-in for the IDE's Maven coordinates of a library: read from its `group:artifact:version` name.
package com.intellij.java.library

import com.intellij.openapi.roots.libraries.Library

val Library.mavenCoordinates: MavenCoordinates?
    get() = name.split(":").takeIf { it.size == 3 }?.let { (group, artifact, version) -> MavenCoordinates(group, artifact, version) }
