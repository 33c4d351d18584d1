// Stand-in for the IDE's build-system-neutral coordinates of a library.
package com.intellij.buildsystem.model.unified

data class UnifiedCoordinates(val groupId: String?, val artifactId: String?, val version: String?)
