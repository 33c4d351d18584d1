// Stand-in for the IDE debugger's stack frame as shown in the frames list: its label, position and children.
package com.intellij.xdebugger.frame;

import com.intellij.ui.ColoredTextContainer;
import com.intellij.xdebugger.XSourcePosition;

public abstract class XStackFrame {
    /** Frames with equal equality objects are the same frame across steps; null when not known. */
    public Object getEqualityObject() {
        return null;
    }

    public XSourcePosition getSourcePosition() {
        return null;
    }

    /** Adds the frame's variables to {@code node}; none by default. */
    public void computeChildren(XCompositeNode node) {
    }

    /** Draws the frame's label into {@code component}. */
    public void customizePresentation(ColoredTextContainer component) {
    }
}
