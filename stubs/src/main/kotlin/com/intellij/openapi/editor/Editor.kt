// Stand-in for the IDE's text editor: a document of a project, with a caret.
package com.intellij.openapi.editor

import com.intellij.openapi.project.Project
import javax.swing.JComponent
import javax.swing.JPanel

class Editor(val project: Project, val document: Document) {
    val caretModel = CaretModel()
    val contentComponent: JComponent = JPanel()
}
