// Stand-in for the IDE's step after a Maven import, registered as afterImportConfigurator: it is handed the
// imported Maven projects with their modules.
package org.jetbrains.idea.maven.importing

import com.intellij.openapi.project.Project

interface MavenAfterImportConfigurator {
    fun afterImport(context: Context)

    class Context(val project: Project, val mavenProjectsWithModules: Sequence<MavenProjectWithModules>)
}
