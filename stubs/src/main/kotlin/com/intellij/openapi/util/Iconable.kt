// Stand-in for the IDE's interface of things that show an icon.
package com.intellij.openapi.util

import javax.swing.Icon

interface Iconable {
    fun getIcon(flags: Int): Icon
}
