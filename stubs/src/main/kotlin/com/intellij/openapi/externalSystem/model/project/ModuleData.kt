// Stand-in for the IDE's imported data of a module: its id in the build and the name of its IDE module.
package com.intellij.openapi.externalSystem.model.project

open class ModuleData(val id: String, val internalName: String)
