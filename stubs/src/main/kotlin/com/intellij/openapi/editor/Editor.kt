// Stand-in for the IDE's text editor: a document of a project, with a caret.
package com.intellij.openapi.editor

import com.intellij.openapi.project.Project

class Editor(val project: Project, val document: Document) {
    val caretModel = CaretModel()
}
