// Stand-in for the IDE's UI DSL: panel { row { ... } } builds a JPanel of rows holding real Swing components.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.dsl.gridLayout.HorizontalAlign
import com.intellij.ui.components.JBTextField
import com.intellij.ui.layout.ComponentPredicate
import java.awt.Component
import java.awt.FlowLayout
import java.awt.event.HierarchyEvent
import java.util.Vector
import javax.swing.BoxLayout
import javax.swing.ButtonGroup
import javax.swing.ComboBoxModel
import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JFileChooser
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JRadioButton
import javax.swing.JScrollPane
import javax.swing.JToggleButton
import javax.swing.ListCellRenderer
import javax.swing.border.EmptyBorder

const val EMPTY_LABEL = ""

enum class BottomGap(val pixels: Int) {
    SMALL(8)
}

fun panel(init: Panel.() -> Unit): DialogPanel = Panel().apply(init).component

class Panel {
    val component = DialogPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }

    fun row(label: String? = null, init: Row.() -> Unit): Row = Row(label).apply(init).also { component.add(it.component) }

    fun buttonsGroup(init: Panel.() -> Unit): ButtonsGroup = buildButtonsGroup(this, init)
}

class Row(label: String?) {
    /**
     * Each row is its own left-aligned flow of cells, so cells of different rows do not line up in
     * columns as they do in the IDE's grid-based panels.
     */
    val component = JPanel(FlowLayout(FlowLayout.LEFT)).apply {
        alignmentX = Component.LEFT_ALIGNMENT
        if (label != null) add(JLabel(label))
    }

    private fun <T : JComponent> cell(cellComponent: T, shown: JComponent = cellComponent): Cell<T> {
        component.add(shown)
        return Cell(cellComponent, component)
    }

    fun bottomGap(gap: BottomGap) = apply { component.border = EmptyBorder(0, 0, gap.pixels, 0) }

    fun checkBox(text: String) = cell(JCheckBox(text))

    fun textField() = cell(JBTextField())

    /** The button opens a file chooser; a chosen file that [descriptor] accepts is shown as [fileChosen] gives it. */
    fun textFieldWithBrowseButton(
        browseDialogTitle: String,
        @Suppress("UNUSED_PARAMETER") project: Project?,
        descriptor: FileChooserDescriptor,
        fileChosen: (VirtualFile) -> String
    ): Cell<TextFieldWithBrowseButton> {
        lateinit var field: TextFieldWithBrowseButton
        field = TextFieldWithBrowseButton {
            val chooser = JFileChooser(field.textField.text).apply {
                dialogTitle = browseDialogTitle
                // Swing's chooser lets any file or folder be picked, and the descriptor is checked
                // only after the choice, whereas the IDE's own file chooser applies the descriptor
                // while browsing.
                fileSelectionMode = JFileChooser.FILES_AND_DIRECTORIES
            }
            if (chooser.showOpenDialog(field) == JFileChooser.APPROVE_OPTION) {
                val file = LocalFileSystem.getInstance().findFileByIoFile(chooser.selectedFile)
                if (descriptor.isFileSelectable(file)) field.textField.text = fileChosen(file!!)
            }
        }
        return cell(field)
    }

    fun <T> comboBox(model: ComboBoxModel<T>, renderer: ListCellRenderer<T?>) =
        cell(JComboBox(model).apply { this.renderer = renderer })

    fun <T : JComponent> scrollCell(component: T) = cell(component, JScrollPane(component))

    fun <T> comboBox(items: Collection<T>, renderer: ListCellRenderer<T?>) =
        cell(JComboBox(Vector(items)).apply { this.renderer = renderer })

    /** A radio button of the buttons group being built, standing for [value]. */
    fun <T> radioButton(text: String, value: T) = cell(JRadioButton(text)).also { ButtonsGroup.building.get()?.add(it.component, value) }

    fun text(text: String) = cell(JLabel(text))

    fun <T> segmentedButton(items: Collection<T>, renderer: (T) -> String) =
        SegmentedButton(items, renderer).also { component.add(it.component) }
}

class Cell<out T : JComponent?>(val component: T, private val row: JPanel) {
    /** The comment shown after the cell, once one is given. */
    var comment: JEditorPane? = null
        private set

    /** The comment is shown as given; its lines are not wrapped at [maxLineLength] here. */
    fun comment(comment: String?, @Suppress("UNUSED_PARAMETER") maxLineLength: Int = 70) = apply {
        if (comment != null) {
            // The comment is shown as plain text, so any HTML in it appears as written, whereas
            // the IDE renders a cell's comment as HTML.
            this.comment = JEditorPane("text/plain", comment).apply { isEditable = false; isOpaque = false }
            row.add(this.comment)
        }
    }

    /** Cells keep their preferred width in the stand-in's rows, whatever the alignment. */
    fun horizontalAlign(@Suppress("UNUSED_PARAMETER") align: HorizontalAlign) = this

    fun enabled(isEnabled: Boolean) = apply { component?.isEnabled = isEnabled }

    fun enabledIf(predicate: ComponentPredicate) = apply {
        component?.isEnabled = predicate()
        predicate.addListener { component?.isEnabled = it }
    }

    /** Takes the focus when the component is first shown. */
    fun focused() = apply {
        component?.addHierarchyListener {
            if (it.changeFlags and HierarchyEvent.SHOWING_CHANGED.toLong() != 0L && component.isShowing) {
                component.requestFocusInWindow()
            }
        }
    }
}

/** One toggle button per item, one of them selected. */
class SegmentedButton<T>(items: Collection<T>, renderer: (T) -> String) {
    private val buttons = items.associateWith { JToggleButton(renderer(it)) }
    val component = JPanel(FlowLayout(FlowLayout.LEFT, 0, 0)).apply {
        val group = ButtonGroup()
        buttons.values.forEach { group.add(it); add(it) }
    }

    fun bind(property: GraphProperty<T>) = apply {
        buttons[property.get()]?.isSelected = true
        buttons.forEach { (item, button) -> button.addItemListener { if (button.isSelected) property.set(item) } }
        property.afterChange { buttons[it]?.isSelected = true }
    }
}
