// Stand-in for the IDE's test generation helpers: the code template of each kind of test member.
package com.intellij.testIntegration;

import com.intellij.ide.fileTemplates.FileTemplateDescriptor;

public final class TestIntegrationUtils {
    public enum MethodKind {
        TEST,
        TEST_CLASS;

        public FileTemplateDescriptor getFileTemplateDescriptor(TestFramework framework) {
            return this == TEST ? framework.getTestMethodFileTemplateDescriptor() : framework.getTestClassFileTemplateDescriptor();
        }
    }
}
