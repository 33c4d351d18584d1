// Stand-in for the IDE's builder of a run console: the project and the scope its links resolve in.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;

public class TextConsoleBuilder {
    private final Project project;
    private final GlobalSearchScope scope;

    public TextConsoleBuilder(Project project, GlobalSearchScope scope) {
        this.project = project;
        this.scope = scope;
    }

    public GlobalSearchScope getScope() {
        return scope;
    }
}
