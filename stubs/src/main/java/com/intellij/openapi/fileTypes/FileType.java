// Stand-in for the IDE's file type: its default extension.
package com.intellij.openapi.fileTypes;

public interface FileType {
    String getDefaultExtension();
}
