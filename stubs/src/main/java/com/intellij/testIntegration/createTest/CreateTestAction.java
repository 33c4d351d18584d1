// Stand-in for the IDE's create-test action: the tests of a module go in that module (it holds its test folders).
package com.intellij.testIntegration.createTest;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

public final class CreateTestAction {
    public static Module suggestModuleForTests(Project project, Module productionModule) {
        return productionModule;
    }
}
