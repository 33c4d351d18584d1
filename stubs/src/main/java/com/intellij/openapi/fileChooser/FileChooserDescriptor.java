// Stand-in for the IDE's file chooser settings: which chosen files are accepted.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;

public class FileChooserDescriptor {
    private Condition<? super VirtualFile> filter = file -> true;

    public FileChooserDescriptor withFileFilter(Condition<? super VirtualFile> filter) {
        this.filter = filter;
        return this;
    }

    public boolean isFileSelectable(VirtualFile file) {
        return file != null && filter.value(file);
    }
}
