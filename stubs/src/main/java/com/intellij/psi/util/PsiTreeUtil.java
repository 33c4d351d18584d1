// Stand-in for the IDE's PSI tree helpers: only what the plugin calls.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class PsiTreeUtil {
    /** The nearest strict ancestor of {@code element} of the given class, within its file; null if none. */
    public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> type) {
        return getParentOfType(element, type, true);
    }

    /** The same, the element itself included unless {@code strict}. */
    public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> type, boolean strict) {
        if (!strict && type.isInstance(element)) return type.cast(element);
        if (element == null || element instanceof PsiFile) return null;
        for (PsiElement parent = element.getParent(); parent != null; parent = parent.getParent()) {
            if (type.isInstance(parent)) return type.cast(parent);
            if (parent instanceof PsiFile) return null;
        }
        return null;
    }
}
