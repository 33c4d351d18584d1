// Stand-in for the IDE's panel of a UI DSL form: apply() writes its bound components' values to their properties.
package com.intellij.openapi.ui

import java.awt.Component
import java.awt.Container
import javax.swing.JComponent
import javax.swing.JPanel

class DialogPanel : JPanel() {
    /** Runs the bindings in the panel's tree, inner components first (a group's after its cells'). */
    fun apply() = apply(this)

    private fun apply(component: Component) {
        (component as? Container)?.components?.forEach(::apply)
        @Suppress("UNCHECKED_CAST")
        ((component as? JComponent)?.getClientProperty(APPLY) as? () -> Unit)?.invoke()
    }

    companion object {
        /** The client property under which a component keeps its binding's write-back. */
        const val APPLY = "dialogPanel.apply"
    }
}
