// Stand-in for the IDE's build-system-neutral dependency: coordinates and the configuration (scope) they are in.
package com.intellij.buildsystem.model.unified

data class UnifiedDependency(val coordinates: UnifiedCoordinates, val scope: String?)
