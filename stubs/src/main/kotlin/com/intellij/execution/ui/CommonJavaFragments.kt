// Stand-in for the IDE's common fragments of a Java run's editor: the alternative JRE path, empty for the default.
package com.intellij.execution.ui

import com.intellij.execution.CommonJavaRunConfigurationParameters
import javax.swing.JTextField

object CommonJavaFragments {
    fun <S : CommonJavaRunConfigurationParameters> createJrePath(selector: DefaultJreSelector) =
        SettingsEditorFragment<S, JTextField>("jrePath", "JRE", null, JTextField(), 5,
            { s, field -> field.text = if (s.isAlternativeJrePathEnabled) s.alternativeJrePath else "" },
            { s, field ->
                s.isAlternativeJrePathEnabled = field.text.isNotBlank()
                s.alternativeJrePath = field.text
            }, { true })
}
