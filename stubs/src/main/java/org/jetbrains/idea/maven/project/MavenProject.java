// Stand-in for the IDE's Maven project: its pom, and the dependencies written there.
package org.jetbrains.idea.maven.project;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.idea.maven.dom.MavenDomUtil;
import org.jetbrains.idea.maven.dom.model.MavenDomProjectModel;
import org.w3c.dom.Element;

public class MavenProject {
    private final VirtualFile file;

    public MavenProject(VirtualFile file) {
        this.file = file;
    }

    public VirtualFile getFile() {
        return file;
    }

    public boolean hasDependency(String groupId, String artifactId) {
        MavenDomProjectModel model = MavenDomUtil.getMavenDomProjectModel(null, file);
        if (model == null) return false;
        for (Element dependency : model.findElements("dependencies/dependency")) {
            if (groupId.equals(MavenDomProjectModel.childText(dependency, "groupId"))
                    && artifactId.equals(MavenDomProjectModel.childText(dependency, "artifactId"))) return true;
        }
        return false;
    }
}
