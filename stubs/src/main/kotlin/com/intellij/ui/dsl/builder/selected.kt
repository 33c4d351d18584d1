// Stand-in for the IDE's UI DSL condition of a button: whether it is selected.
package com.intellij.ui.dsl.builder

import com.intellij.ui.layout.ComponentPredicate
import javax.swing.AbstractButton

val Cell<AbstractButton>.selected: ComponentPredicate
    get() = object : ComponentPredicate() {
        override fun invoke() = component.isSelected
        override fun addListener(listener: (Boolean) -> Unit) = component.addChangeListener { listener(invoke()) }
    }
