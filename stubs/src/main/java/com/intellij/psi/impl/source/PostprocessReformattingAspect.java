// Stand-in for the IDE's deferred formatting after PSI changes: there is no formatting here, the block runs directly.
package com.intellij.psi.impl.source;

import com.intellij.openapi.project.Project;

public final class PostprocessReformattingAspect {
    private static final PostprocessReformattingAspect instance = new PostprocessReformattingAspect();

    public static PostprocessReformattingAspect getInstance(Project project) {
        return instance;
    }

    public void postponeFormattingInside(Runnable runnable) {
        runnable.run();
    }
}
