/*
 * Turns a virtual file into the platform's presentable form of its path for display.
 */
package io.ktor.ide.initializr.settings

import com.intellij.openapi.ui.UiUtils
import com.intellij.openapi.vfs.VirtualFile

internal object PresentablePath : (VirtualFile) -> String {
    override fun invoke(file: VirtualFile): String = UiUtils.getPresentablePath(file.path)
}
