// Stand-in for the IDE's row layout of short texts: children left to right, a fixed gap apart, on one baseline.
package com.intellij.ide.plugins.newui;

import java.awt.FlowLayout;

public class TextHorizontalLayout extends FlowLayout {
    public TextHorizontalLayout(int offset) {
        super(FlowLayout.LEFT, offset, 0);
        setAlignOnBaseline(true);
    }
}
