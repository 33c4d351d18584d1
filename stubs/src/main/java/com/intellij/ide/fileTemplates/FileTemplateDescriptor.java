// Stand-in for the IDE's reference to a file template by its file name.
package com.intellij.ide.fileTemplates;

public class FileTemplateDescriptor {
    private final String fileName;

    public FileTemplateDescriptor(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
