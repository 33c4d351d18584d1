/*
 * Asks how many pages a layout produces for a parent.
 */
package io.ktor.initializr.intellij.plugins

import javax.swing.JComponent

interface PageKtorPluginLayout {
    fun getPageCount(parent: JComponent): Int
}
