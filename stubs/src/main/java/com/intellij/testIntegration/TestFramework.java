// Stand-in for the IDE's test framework description: what it is, where its tests are and its code templates.
package com.intellij.testIntegration;

import com.intellij.ide.fileTemplates.FileTemplateDescriptor;
import com.intellij.lang.Language;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;

/**
 * Only the members the plugin calls are here, all abstract; the IDE's interface has more, some
 * with default bodies.
 */
public interface TestFramework {
    String getName();

    Icon getIcon();

    Language getLanguage();

    boolean isLibraryAttached(Module module);

    String getDefaultSuperClass();

    boolean isTestClass(PsiClass clazz, boolean canBePotential);

    PsiElement findSetUpMethod(PsiClass clazz);

    PsiElement findTearDownMethod(PsiClass clazz);

    PsiElement findOrCreateSetUpMethod(PsiClass clazz);

    FileTemplateDescriptor getSetUpMethodFileTemplateDescriptor();

    FileTemplateDescriptor getTearDownMethodFileTemplateDescriptor();

    FileTemplateDescriptor getTestMethodFileTemplateDescriptor();

    FileTemplateDescriptor getTestClassFileTemplateDescriptor();

    String getMarkerClassFQName();
}
