// Stand-in for the IDE's caret that is never drawn, for read-only text shown as a label.
package com.intellij.ide.plugins.newui;

import javax.swing.text.DefaultCaret;
import java.awt.Graphics;

public class EmptyCaret extends DefaultCaret {
    public static final EmptyCaret INSTANCE = new EmptyCaret();

    @Override
    public void paint(Graphics g) {
    }
}
