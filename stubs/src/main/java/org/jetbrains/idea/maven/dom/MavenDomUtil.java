// Stand-in for the IDE's Maven model helpers: the model of a pom read from disk.
package org.jetbrains.idea.maven.dom;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.idea.maven.dom.model.MavenDomProjectModel;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;

public final class MavenDomUtil {
    /** The pom's model; null when the file is missing or is not XML. */
    public static MavenDomProjectModel getMavenDomProjectModel(Project project, VirtualFile file) {
        try {
            return new MavenDomProjectModel(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(file.getPath())).getDocumentElement());
        } catch (Exception e) {
            return null;
        }
    }
}
