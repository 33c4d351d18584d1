// Stand-in for the IDE debugger's source position: a PSI file and a 0-based line in it.
package com.intellij.debugger;

import com.intellij.psi.PsiFile;

public class SourcePosition {
    private final PsiFile file;
    private final int line;

    public SourcePosition(PsiFile file, int line) {
        this.file = file;
        this.line = line;
    }

    public PsiFile getFile() {
        return file;
    }

    public int getLine() {
        return line;
    }
}
