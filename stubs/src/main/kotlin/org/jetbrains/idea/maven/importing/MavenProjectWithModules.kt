// Stand-in for the IDE's imported Maven project with its modules, and whether the import changed it.
package org.jetbrains.idea.maven.importing

import com.intellij.openapi.module.Module
import org.jetbrains.idea.maven.project.MavenProject

class MavenProjectWithModules(val mavenProject: MavenProject, val changed: Boolean, val modules: List<ModuleWithType>)

class ModuleWithType(val module: Module, val type: MavenModuleType)

/** The one kind of module made here: one module per pom, with its main and test sources. */
enum class MavenModuleType(val containsMain: Boolean) { SINGLE_MODULE(true) }

fun MavenProjectWithModules.hasChanges() = changed
