// Stand-in for the host's hook into its extract-function engine: it shapes the engine's proposal (a dialog, say)
// and hands the final one on, or stops.
package org.jetbrains.kotlin.idea.refactoring.introduce.extractionEngine

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

abstract class ExtractionEngineHelper {
    abstract fun configureAndRun(
        project: Project,
        editor: Editor,
        descriptor: ExtractableCodeDescriptor,
        onFinish: (ExtractableCodeDescriptor) -> Unit,
    )
}
