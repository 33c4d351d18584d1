// Stand-in for the IDE's editor of settings of type S: a Swing component that is reset from and applied to them.
package com.intellij.openapi.options

import javax.swing.JComponent

abstract class SettingsEditor<S> {
    val component: JComponent by lazy { createEditor() }

    protected abstract fun resetEditorFrom(settings: S)

    protected abstract fun applyEditorTo(settings: S)

    protected abstract fun createEditor(): JComponent

    fun resetFrom(settings: S) {
        component
        resetEditorFrom(settings)
    }

    fun applyTo(settings: S) = applyEditorTo(settings)
}
