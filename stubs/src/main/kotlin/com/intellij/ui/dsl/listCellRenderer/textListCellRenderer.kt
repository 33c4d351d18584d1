// Stand-in for the IDE's list cell renderer of a text per item.
package com.intellij.ui.dsl.listCellRenderer

import javax.swing.DefaultListCellRenderer
import javax.swing.ListCellRenderer

@Suppress("UNCHECKED_CAST")
fun <T> textListCellRenderer(textExtractor: (T) -> String?): ListCellRenderer<T> =
    DefaultListCellRenderer().let { default ->
        ListCellRenderer { list, value, index, selected, focused ->
            default.getListCellRendererComponent(list, textExtractor(value), index, selected, focused)
        }
    }
