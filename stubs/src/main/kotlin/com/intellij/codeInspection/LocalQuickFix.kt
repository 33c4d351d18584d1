// Stand-in for the IDE's quick fix of a problem: applied for the problem's descriptor; its preview is shown as given.
package com.intellij.codeInspection

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.project.Project

interface LocalQuickFix {
    fun getFamilyName(): String

    fun applyFix(project: Project, descriptor: ProblemDescriptor)

    fun startInWriteAction(): Boolean = true

    fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo = IntentionPreviewInfo.EMPTY
}
