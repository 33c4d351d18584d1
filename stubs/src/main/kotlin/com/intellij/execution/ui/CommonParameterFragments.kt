// Stand-in for the IDE's common fragments of a program run's editor: the program arguments.
package com.intellij.execution.ui

import com.intellij.execution.CommonProgramRunConfigurationParameters
import com.intellij.openapi.project.Project
import java.awt.Component
import java.awt.Font
import javax.swing.JTextField

class CommonParameterFragments<S : CommonProgramRunConfigurationParameters>(project: Project) {
    /**
     * A plain JTextField stands in here, where the IDE's own fragment uses a RawCommandLineEditor.
     */
    fun programArguments() = SettingsEditorFragment<S, JTextField>("commandLineParameters", "Program arguments", null, JTextField(), 100,
        { s, field -> field.text = s.programParameters }, { s, field -> s.programParameters = field.text }, { true })

    companion object {
        fun setMonospaced(component: Component) {
            component.font = Font(Font.MONOSPACED, Font.PLAIN, component.font.size)
        }
    }
}
