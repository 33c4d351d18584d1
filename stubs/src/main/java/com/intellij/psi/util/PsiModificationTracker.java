// Stand-in for the IDE's PSI modification tracker: its count grows with every change of a PSI tree.
package com.intellij.psi.util;

import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.impl.PsiElementBase;

public interface PsiModificationTracker {
    ModificationTracker MODIFICATION_COUNT = PsiElementBase::getModificationCount;
}
