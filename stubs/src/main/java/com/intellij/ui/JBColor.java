// Stand-in for the IDE's theme-aware colour: the stand-in host shows the light theme, so the light value.
package com.intellij.ui;

import java.awt.Color;

public class JBColor extends Color {
    public JBColor(int rgb, int darkRgb) {
        super(rgb);
    }
}
