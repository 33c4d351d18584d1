// Stand-in for the IDE's class chooser of a class field: no chooser dialog is shown here.
package com.intellij.execution.ui;

import com.intellij.openapi.project.Project;

public class ClassBrowser {
    public static class AppClassBrowser extends ClassBrowser {
        public AppClassBrowser(Project project, ConfigurationModuleSelector moduleSelector) {
        }
    }
}
