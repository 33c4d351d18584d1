// Stand-in for the IDE debugger's source position of a frame: a file and a 0-based line in it.
package com.intellij.xdebugger;

import com.intellij.openapi.vfs.VirtualFile;

public class XSourcePosition {
    private final VirtualFile file;
    private final int line;

    public XSourcePosition(VirtualFile file, int line) {
        this.file = file;
        this.line = line;
    }

    public VirtualFile getFile() {
        return file;
    }

    public int getLine() {
        return line;
    }
}
