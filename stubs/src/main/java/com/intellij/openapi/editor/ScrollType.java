// Stand-in for the IDE's ways of scrolling to the caret.
package com.intellij.openapi.editor;

public enum ScrollType {
    RELATIVE
}
