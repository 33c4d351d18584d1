package io.ktor.ide.initializr.plugins

import com.intellij.ide.util.projectWizard.ModuleWizardStep
import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Disposer
import com.intellij.ui.components.JBLoadingPanel
import io.ktor.ide.initializr.KtorGeneratorWebAPI
import io.ktor.ide.initializr.KtorModuleBuilder
import io.ktor.ide.initializr.json.KtorPluginSearchResult
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.SwingUtilities

/**
 * The wizard's plugin step: the plugins of the Ktor version chosen on the settings step, loaded off
 * the UI thread, in the step panel. The plugins added there go to the builder's selectedPluginIds.
 */
class KtorPluginsStep(
    private val builder: KtorModuleBuilder,
    private val generatorAPI: KtorGeneratorWebAPI,
    private val featureModelFactory: KtorPluginModel.Factory,
    private val wizardContext: WizardContext
) : ModuleWizardStep() {
    private val mainPanel = JBLoadingPanel(BorderLayout(), wizardContext.disposable, 300)
    private var features: List<KtorPluginSearchResult> = emptyList()
    private var stepPanel: KtorPluginsStepPanel? = null

    /** The Ktor version whose plugins are shown; coming back to the step keeps them and their selection. */
    private var shownVersion: String? = null

    override fun getComponent(): JComponent = mainPanel

    override fun updateStep() {
        val ktorVersion = builder.projectSettings!!.ktorVersion
        if (ktorVersion == shownVersion) return
        shownVersion = ktorVersion
        stepPanel?.let { Disposer.dispose(it) }
        stepPanel = null
        mainPanel.contentPanel.removeAll()
        mainPanel.startLoading()
        ApplicationManager.getApplication().executeOnPooledThread {
            val plugins = generatorAPI.getPluginsList(ktorVersion)
            SwingUtilities.invokeLater {
                featureModelFactory.clearModels()
                features = plugins
                // The step panel's details page opens on the first plugin, so it needs one.
                if (plugins.isNotEmpty()) {
                    val panel = KtorPluginsStepPanel(builder, generatorAPI, featureModelFactory, plugins)
                    Disposer.register(wizardContext.disposable, panel)
                    mainPanel.add(panel.createPanel(), BorderLayout.CENTER)
                    stepPanel = panel
                }
                mainPanel.stopLoading()
                mainPanel.revalidate()
            }
        }
    }

    override fun updateDataModel() {
        builder.selectedPluginIds = features.mapNotNull { featureModelFactory.findById(it.id) }
            .filter { it.selected }
            .mapTo(mutableSetOf()) { it.id }
    }
}
