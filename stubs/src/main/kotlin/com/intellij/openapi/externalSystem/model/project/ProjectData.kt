// Stand-in for the IDE's imported data of a build project: the folder it was linked from.
package com.intellij.openapi.externalSystem.model.project

class ProjectData(val linkedExternalProjectPath: String)
