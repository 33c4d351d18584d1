package io.ktor.ide.initializr.settings

import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import io.ktor.ide.initializr.json.KtorSettingOption
import io.ktor.ide.KtorStarterBundle
import javax.swing.JList

/**
 * @param render a function extracting the renderable string from the given [KtorSettingOption]
 * @param defaultId id of the default choice
 */
class ComboboxOptionRenderer(
    private val render: (KtorSettingOption) -> String,
    private val defaultId: String,
) : ColoredListCellRenderer<KtorSettingOption>() {
    override fun customizeCellRenderer(
        list: JList<out KtorSettingOption>,
        option: KtorSettingOption,
        index: Int,
        selected: Boolean,
        hasFocus: Boolean,
    ) {
        append(render(option))
        // Only the option whose id equals defaultId gets the grayed default tip, placed after a
        // single space. Every other option shows its rendered label alone.
        if (option.id == defaultId) {
            append(" ")
            append(
                KtorStarterBundle.message("ktor.wizard.combobox.default.tip"),
                SimpleTextAttributes.GRAYED_ATTRIBUTES,
            )
        }
    }
}
