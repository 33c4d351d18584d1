// Stand-in for the Kotlin plugin's list of a project's modules.
package org.jetbrains.kotlin.idea.util.projectStructure

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil

fun Project.allModules(): List<Module> = ProjectUtil.getModules(this).toList()
