// Stand-in for the IDE's link of documents and PSI: documents here edit the PSI directly, so nothing is left to commit.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;

public final class PsiDocumentManager {
    private static final PsiDocumentManager instance = new PsiDocumentManager();

    public static PsiDocumentManager getInstance(Project project) {
        return instance;
    }

    public void commitDocument(Document document) {
    }
}
