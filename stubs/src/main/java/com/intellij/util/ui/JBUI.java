// Stand-in for the IDE's scaled insets and borders: only what the plugin calls.
package com.intellij.util.ui;

import com.intellij.ui.scale.JBUIScale;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import java.awt.Color;
import java.awt.Insets;

public final class JBUI {
    public static Insets insets(int top, int left, int bottom, int right) {
        return new Insets(JBUIScale.scale(top), JBUIScale.scale(left), JBUIScale.scale(bottom), JBUIScale.scale(right));
    }

    public static Insets insetsTop(int top) {
        return insets(top, 0, 0, 0);
    }

    public static final class Borders {
        public static Border empty(int top, int left, int bottom, int right) {
            Insets insets = insets(top, left, bottom, right);
            return BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right);
        }

        public static Border empty(int vertical, int horizontal) {
            return empty(vertical, horizontal, vertical, horizontal);
        }

        public static Border empty() {
            return BorderFactory.createEmptyBorder();
        }

        /** A one-pixel line of the colour on each side. */
        public static Border customLine(Color color) {
            // Unlike the IDE's customLine, whose one-pixel thickness is scaled for the screen,
            // this stub draws an unscaled one-pixel line.
            return BorderFactory.createLineBorder(color);
        }
    }
}
