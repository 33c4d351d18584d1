// Stand-in for the IDE's Maven model searches: a property written in the pom's <properties>.
package org.jetbrains.idea.maven.dom

import com.intellij.openapi.project.Project
import com.intellij.psi.xml.XmlTag
import org.jetbrains.idea.maven.dom.model.MavenDomProjectModel

object MavenDomProjectProcessorUtils {
    /** The tag of the property [name]; null if the pom has none. */
    fun searchProperty(name: String, model: MavenDomProjectModel, project: Project) =
        model.findElements("properties/$name").firstOrNull()?.let { XmlTag(it.textContent) }
}
