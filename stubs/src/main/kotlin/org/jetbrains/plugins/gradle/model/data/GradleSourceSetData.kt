// Stand-in for the IDE's imported data of a Gradle source set (a module node's child, id "module:main").
package org.jetbrains.plugins.gradle.model.data

import com.intellij.openapi.externalSystem.model.Key
import com.intellij.openapi.externalSystem.model.project.ModuleData

class GradleSourceSetData(id: String, internalName: String) : ModuleData(id, internalName) {
    companion object {
        val KEY = Key<GradleSourceSetData>(GradleSourceSetData::class.java.name)
    }
}
