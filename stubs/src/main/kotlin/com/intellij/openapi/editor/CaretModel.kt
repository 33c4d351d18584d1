// Stand-in for the IDE's caret: an offset in the editor's document.
package com.intellij.openapi.editor

class CaretModel {
    var offset = 0
        private set

    fun moveToOffset(offset: Int) {
        this.offset = offset
    }
}
