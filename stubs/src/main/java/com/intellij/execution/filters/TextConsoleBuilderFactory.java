// Stand-in for the IDE's maker of run consoles.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;

public class TextConsoleBuilderFactory {
    private static final TextConsoleBuilderFactory instance = new TextConsoleBuilderFactory();

    public static TextConsoleBuilderFactory getInstance() {
        return instance;
    }

    public TextConsoleBuilder createBuilder(Project project, GlobalSearchScope scope) {
        return new TextConsoleBuilder(project, scope);
    }
}
