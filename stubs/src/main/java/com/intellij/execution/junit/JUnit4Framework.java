// Stand-in for the IDE's JUnit 4 framework: a module with the junit library, @Test, @Before and @After methods
// (the Kotlin stand-in trees carry annotations in their text only, so methods are told by it).
package com.intellij.execution.junit;

import com.intellij.ide.fileTemplates.FileTemplateDescriptor;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;

public class JUnit4Framework {
    public boolean isLibraryAttached(Module module) {
        return module.libraries.stream().anyMatch(library -> library.startsWith("junit:junit:"));
    }

    /** JUnit 4 tests need no base class. */
    public String getDefaultSuperClass() {
        return null;
    }

    public boolean isTestClass(PsiClass clazz, boolean canBePotential) {
        return clazz != null && annotated(clazz, "@Test") != null;
    }

    public PsiElement findSetUpMethod(PsiClass clazz) {
        return annotated(clazz, "@Before");
    }

    public PsiElement findTearDownMethod(PsiClass clazz) {
        return annotated(clazz, "@After");
    }

    /** Creating a set-up method is the IDE's code generation, not done here: the existing one. */
    public PsiElement findOrCreateSetUpMethod(PsiClass clazz) {
        return findSetUpMethod(clazz);
    }

    public FileTemplateDescriptor getSetUpMethodFileTemplateDescriptor() {
        return new FileTemplateDescriptor("JUnit4 SetUp Method.java");
    }

    public FileTemplateDescriptor getTearDownMethodFileTemplateDescriptor() {
        return new FileTemplateDescriptor("JUnit4 TearDown Method.java");
    }

    private static PsiMethod annotated(PsiClass clazz, String annotation) {
        for (PsiMethod method : clazz.getMethods()) if (method.getText().trim().startsWith(annotation)) return method;
        return null;
    }
}
