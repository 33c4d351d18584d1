package io.ktor.ide.initializr.plugins

import com.intellij.ide.plugins.PluginManagerConfigurable
import com.intellij.ide.plugins.newui.ListPluginComponent
import io.ktor.ide.initializr.KtorModuleBuilder
import java.awt.BorderLayout
import java.awt.Color
import java.awt.Font
import javax.swing.BorderFactory
import javax.swing.JCheckBox
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.UIManager

/**
 * One plugin's row in the plugin step's lists: its icon, name and short description, and a check
 * box that adds the plugin to the new project or removes it, following the plugin's selection. The
 * row is highlighted while it is selected in its list.
 */
class ListKtorPluginComponent(
    val featureModel: KtorPluginModel,
    private val builder: KtorModuleBuilder
) : JPanel(BorderLayout(8, 0)) {
    companion object {
        /** The grey of the rows' descriptions and of the search field's hint. */
        val GRAY_COLOR: Color = ListPluginComponent.GRAY_COLOR
    }

    val featureId: String get() = featureModel.id

    private val iconLabel = JLabel(featureModel.icon).also { it.disabledIcon = featureModel.disabledIcon }
    private val checkBox = JCheckBox()

    var isSelected = false
        set(value) {
            field = value
            background = if (value) UIManager.getColor("List.selectionBackground") else PluginManagerConfigurable.MAIN_BG_COLOR
        }

    init {
        isOpaque = true
        isSelected = false
        border = BorderFactory.createEmptyBorder(4, 10, 4, 10)
        val name = JLabel(featureModel.name).also { it.font = it.font.deriveFont(Font.BOLD) }
        val description = JLabel(featureModel.shortDescription).also { it.foreground = GRAY_COLOR }
        val texts = JPanel(BorderLayout()).also { it.isOpaque = false }
        texts.add(name, BorderLayout.NORTH)
        texts.add(description, BorderLayout.SOUTH)
        checkBox.isOpaque = false
        add(iconLabel, BorderLayout.WEST)
        add(texts, BorderLayout.CENTER)
        add(checkBox, BorderLayout.EAST)
        showAdded(featureModel.selected)
        checkBox.addActionListener { if (checkBox.isSelected != featureModel.selected) featureModel.changeSelection() }
        featureModel.onSelect { showAdded(true) }
        featureModel.onUnselect { showAdded(false) }
    }

    private fun showAdded(added: Boolean) {
        checkBox.isSelected = added
        iconLabel.isEnabled = added
    }
}
