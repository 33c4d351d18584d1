// Stand-in for the IDE's error of a run configuration that cannot run, and its display on a field.
package com.intellij.execution.configurations

import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.util.ThrowableRunnable
import javax.swing.JComponent

class RuntimeConfigurationException(message: String) : ConfigurationException(message) {
    companion object {
        /** The error that [check] throws, shown on [component]; null when it passes. */
        fun validate(component: JComponent, check: ThrowableRunnable<out RuntimeConfigurationException>): ValidationInfo? = try {
            check.run()
            null
        } catch (e: RuntimeConfigurationException) {
            ValidationInfo(e.message, component)
        }
    }
}
