// Stand-in for the IDE's Maven model helpers: the model of a pom read from disk.
package org.jetbrains.idea.maven.dom

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.idea.maven.dom.model.MavenDomProjectModel
import java.io.File
import javax.xml.parsers.DocumentBuilderFactory

object MavenDomUtil {
    /** The pom's model; null when the file is missing or is not XML. */
    fun getMavenDomProjectModel(project: Project?, file: VirtualFile): MavenDomProjectModel? = runCatching {
        MavenDomProjectModel(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(File(file.path)).documentElement)
    }.getOrNull()
}
