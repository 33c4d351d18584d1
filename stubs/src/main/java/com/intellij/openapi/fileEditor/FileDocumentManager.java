// Stand-in for the IDE's file-document map: a document is its PSI file's, so its file is that file's.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;

public final class FileDocumentManager {
    private static final FileDocumentManager instance = new FileDocumentManager();

    public static FileDocumentManager getInstance() {
        return instance;
    }

    public VirtualFile getFile(Document document) {
        return document.getFile().getVirtualFile();
    }
}
