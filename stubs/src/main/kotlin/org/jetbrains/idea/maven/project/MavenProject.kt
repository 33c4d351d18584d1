// Stand-in for the IDE's Maven project: its pom, and the dependencies written there.
package org.jetbrains.idea.maven.project

import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.idea.maven.dom.MavenDomUtil
import org.jetbrains.idea.maven.dom.model.MavenDomProjectModel.Companion.childText

class MavenProject(val file: VirtualFile) {
    fun hasDependency(groupId: String, artifactId: String) = MavenDomUtil.getMavenDomProjectModel(null, file)
        ?.findElements("dependencies/dependency").orEmpty()
        .any { childText(it, "groupId") == groupId && childText(it, "artifactId") == artifactId }
}
