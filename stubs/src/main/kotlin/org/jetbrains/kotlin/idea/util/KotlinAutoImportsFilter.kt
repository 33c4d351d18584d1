// Stand-in for the Kotlin plugin's filter of automatic imports: an extension that lets the Kotlin plugin add imports
// to a file on its own.
package org.jetbrains.kotlin.idea.util

import com.intellij.openapi.extensions.ExtensionPointName
import org.jetbrains.kotlin.psi.KtFile

interface KotlinAutoImportsFilter {
    /** Whether imports may be added to [file] automatically. */
    fun forceAutoImportForFile(file: KtFile): Boolean

    companion object {
        val EP_NAME = ExtensionPointName<KotlinAutoImportsFilter>("org.jetbrains.kotlin.kotlinAutoImportsFilter")
    }
}
