// Stand-in for the IDE's part of a fragmented run configuration editor: one component, reset from and applied
// to the settings, with its checks.
package com.intellij.execution.ui

import com.intellij.openapi.ui.ValidationInfo
import javax.swing.JComponent

open class SettingsEditorFragment<S, C : JComponent>(
    val id: String,
    name: String,
    group: String?,
    private val component: C,
    priority: Int,
    private val reset: (S, C) -> Unit,
    private val apply: (S, C) -> Unit,
    initialSelection: (S) -> Boolean,
) {
    var isRemovable = true
    var actionDescription: String? = null
    var actionHint: String? = null
    private var validation: (S) -> List<ValidationInfo?> = { emptyList() }

    fun component() = component

    fun resetFrom(settings: S) = reset(settings, component)

    fun applyTo(settings: S) = apply(settings, component)

    /** The component that takes the focus: no focus moves in the stand-in host. */
    fun setEditorGetter(getter: (C) -> JComponent) {
    }

    fun setValidation(validation: (S) -> List<ValidationInfo?>) {
        this.validation = validation
    }

    /** The errors that the fragment's checks find in [settings]. */
    fun validate(settings: S): List<ValidationInfo> = validation(settings).filterNotNull()

    companion object {
        /** A toggle in the editor's options, showing and setting a flag of the settings. */
        fun <S> createTag(id: String, name: String, group: String?, getter: (S) -> Boolean, setter: (S, Boolean) -> Unit) =
            SettingsEditorFragment<S, TagButton>(id, name, group, TagButton(name), 0,
                { s, button -> button.isSelected = getter(s) }, { s, button -> setter(s, button.isSelected) }, getter)
    }
}
