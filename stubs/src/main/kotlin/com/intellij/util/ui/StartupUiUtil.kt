// Stand-in for the IDE's early UI helpers: the label font of the Swing look and feel.
package com.intellij.util.ui

import java.awt.Font
import javax.swing.UIManager

object StartupUiUtil {
    @get:JvmName("labelFont")
    val labelFont: Font get() = getLabelFont()

    fun getLabelFont(): Font = UIManager.getFont("Label.font")
}
