// Stand-in for the IDE's PSI tree helpers: only what the plugin calls.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

public final class PsiTreeUtil {
    /** The nearest element that holds both (either of them included); null when they are in different trees. */
    public static PsiElement findCommonParent(PsiElement element1, PsiElement element2) {
        for (PsiElement parent = element1; parent != null; parent = parent.getParent()) {
            for (PsiElement other = element2; other != null; other = other.getParent()) if (other == parent) return parent;
        }
        return null;
    }

    public static <T extends PsiElement> List<T> getChildrenOfTypeAsList(PsiElement element, Class<T> type) {
        List<T> result = new ArrayList<>();
        if (element != null) for (PsiElement child : element.getChildren()) if (type.isInstance(child)) result.add(type.cast(child));
        return result;
    }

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
