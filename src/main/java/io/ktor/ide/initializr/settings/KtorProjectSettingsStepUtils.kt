/*
 * Extension functions on the UI DSL Panel that each add one row holding a single control, then
 * leave a small gap below it. The text field, selector, combo box and checkbox bind to a
 * GraphProperty; the list pane instead records its picks in a caller-owned mutable set.
 */
package io.ktor.ide.initializr.settings

import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns

import javax.swing.DefaultComboBoxModel
import javax.swing.DefaultListModel
import javax.swing.ListCellRenderer
import javax.swing.ListSelectionModel
import javax.swing.border.EmptyBorder

internal fun Panel.createTextField(
    title: String,
    property: GraphProperty<String>,
    isFocused: Boolean = false,
    isEnabled: Boolean = true,
    comment: String? = null,
    withValidation: Cell<JBTextField>.() -> Cell<JBTextField> = { this },
) {
    row(title) {
        textField()
            .columns(25)
            .bindText(property)
            .run { withValidation() }
            .run { if (isFocused) focused() else this }
            .run { if (comment != null) comment(comment) else this }
            .enabled(isEnabled)
    }.bottomGap(BottomGap.SMALL)
}

internal fun <T> Panel.createSelector(
    title: String,
    options: Collection<T>,
    property: GraphProperty<T>,
    render: (T) -> String,
) {
    row(title) {
        segmentedButton(options, render).bind(property)
    }.bottomGap(BottomGap.SMALL)
}

internal fun <T> Panel.createCombobox(
    title: String,
    comboboxModel: DefaultComboBoxModel<T>,
    options: List<T>,
    property: GraphProperty<T>,
    renderer: ListCellRenderer<T?>,
    comment: String? = null,
) {
    row(title) {
        // Options are appended after any items the model already holds.
        comboboxModel.addAll(options)
        comboBox(comboboxModel, renderer)
            .bindItem(property)
            .columns(25)
            .run { if (comment != null) comment(comment) else this }
    }.bottomGap(BottomGap.SMALL)
}

internal fun Panel.createCheckbox(
    text: String,
    property: GraphProperty<Boolean>,
    comment: String? = null,
) {
    row {
        checkBox(text)
            .comment(comment)
            .bindSelected(property)
    }.bottomGap(BottomGap.SMALL)
}

internal fun <T> Panel.createListPane(
    listModel: DefaultListModel<T>,
    selectedValues: MutableSet<T>,
    renderer: ListCellRenderer<T>,
) {
    row {
        val list = JBList(listModel)
        list.selectionMode = ListSelectionModel.SINGLE_INTERVAL_SELECTION
        // Lets animated icons drawn by the renderer keep repainting inside the list.
        list.putClientProperty(AnimatedIcon.ANIMATION_IN_RENDERER_ALLOWED, true)
        list.setCellRenderer(renderer)
        // Every cell gets the same 50-pixel height instead of being measured through the renderer.
        list.setFixedCellHeight(50)
        // Replaces the interval mode set above, so only one item can be selected at a time.
        list.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
        list.border = EmptyBorder(0,0,0,0)
        // Toggles the selected value in selectedValues, once per change: the events of a change
        // still adjusting (a mouse click's press) are skipped.
        list.addListSelectionListener {
            if (it.valueIsAdjusting) return@addListSelectionListener
            // Selecting A gives {A}; selecting B then adds B, leaving {A, B}; selecting A again
            // removes it, leaving {B}.
            if (selectedValues.contains(list.selectedValue))
                selectedValues.remove(list.selectedValue)
            else
                selectedValues.add(list.selectedValue)
        }
        // Wraps the list in a scroll pane so long models scroll within the row.
        scrollCell(list)
    }.bottomGap(BottomGap.SMALL)
}
