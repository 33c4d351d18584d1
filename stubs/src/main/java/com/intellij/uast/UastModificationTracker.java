// Stand-in for the IDE's tracker of code changes seen through UAST: its count grows with every change of a PSI
// tree (the UAST is a view of them).
package com.intellij.uast;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.impl.PsiElementBase;

public final class UastModificationTracker implements ModificationTracker {
    private static final UastModificationTracker instance = new UastModificationTracker();

    public static UastModificationTracker getInstance(Project project) {
        return instance;
    }

    @Override
    public long getModificationCount() {
        return PsiElementBase.getModificationCount();
    }
}
