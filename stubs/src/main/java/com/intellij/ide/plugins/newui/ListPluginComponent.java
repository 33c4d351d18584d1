// Stand-in for the IDE's plugin list row: only the grey of its secondary texts.
package com.intellij.ide.plugins.newui;

import java.awt.Color;

public class ListPluginComponent {
    public static final Color GRAY_COLOR = Color.GRAY;
}
