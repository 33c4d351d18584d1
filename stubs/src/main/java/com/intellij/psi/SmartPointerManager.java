// Stand-in for the IDE's pointer factory: a pointer answers its element until the element is deleted or replaced.
package com.intellij.psi;

public final class SmartPointerManager {
    public static <E extends PsiElement> SmartPsiElementPointer<E> createPointer(E element) {
        return () -> element.isValid() ? element : null;
    }
}
