package io.ktor.ide.initializr.plugins

import io.ktor.ide.KtorStarterBundle
import javax.swing.JButton

/**
 * The details page's button that adds the shown plugin to the new project or removes it; its text
 * follows the plugin's selection.
 */
class AddButton(private var featureModel: KtorPluginModel) : JButton() {
    init {
        addActionListener { featureModel.changeSelection() }
        changeModel(featureModel)
    }

    fun changeModel(model: KtorPluginModel) {
        featureModel = model
        model.onSelect { updateText() }
        model.onUnselect { updateText() }
        updateText()
    }

    private fun updateText() {
        text = KtorStarterBundle.message(if (featureModel.selected) "ktor.plugins.remove" else "ktor.plugins.add")
    }
}
