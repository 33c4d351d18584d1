// Stand-in for the IDE's UI DSL horizontal alignment of a cell.
package com.intellij.ui.dsl.gridLayout

enum class HorizontalAlign {
    FILL
}
