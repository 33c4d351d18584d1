// Stand-in for the IDE's file chooser settings factory: only what the plugin calls.
package com.intellij.openapi.fileChooser;

public final class FileChooserDescriptorFactory {
    public static FileChooserDescriptor createSingleLocalFileDescriptor() {
        return new FileChooserDescriptor();
    }
}
