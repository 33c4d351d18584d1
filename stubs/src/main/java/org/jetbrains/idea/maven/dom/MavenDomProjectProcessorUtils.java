// Stand-in for the IDE's Maven model searches: a property written in the pom's <properties>.
package org.jetbrains.idea.maven.dom;

import com.intellij.openapi.project.Project;
import com.intellij.psi.xml.XmlTag;
import org.jetbrains.idea.maven.dom.model.MavenDomProjectModel;
import org.w3c.dom.Element;

import java.util.List;

public final class MavenDomProjectProcessorUtils {
    /** The tag of the property [name]; null if the pom has none. */
    public static XmlTag searchProperty(String name, MavenDomProjectModel model, Project project) {
        List<Element> found = model.findElements("properties/" + name);
        return found.isEmpty() ? null : new XmlTag(found.get(0).getTextContent());
    }
}
