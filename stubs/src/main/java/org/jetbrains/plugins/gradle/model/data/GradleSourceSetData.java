// Stand-in for the IDE's imported data of a Gradle source set (a module node's child, id "module:main").
package org.jetbrains.plugins.gradle.model.data;

import com.intellij.openapi.externalSystem.model.Key;
import com.intellij.openapi.externalSystem.model.project.ModuleData;

public class GradleSourceSetData extends ModuleData {
    public static final Key<GradleSourceSetData> KEY = new Key<>(GradleSourceSetData.class.getName());

    public GradleSourceSetData(String id, String internalName) {
        super(id, internalName);
    }
}
