// Stand-in for the IDE's keys of imported project data: only those the plugin reads.
package com.intellij.openapi.externalSystem.model

import com.intellij.openapi.externalSystem.model.project.ModuleData

object ProjectKeys {
    val MODULE = Key<ModuleData>(ModuleData::class.java.name)
}
