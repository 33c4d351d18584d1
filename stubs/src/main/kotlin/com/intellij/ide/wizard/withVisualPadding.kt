// Stand-in for the IDE's wizard panel padding: an empty border around the panel.
package com.intellij.ide.wizard

import javax.swing.JComponent
import javax.swing.border.EmptyBorder

fun <T : JComponent> T.withVisualPadding(topField: Boolean = false): T = apply {
    border = EmptyBorder(if (topField) 20 else 10, 20, 10, 20)
}
