// Stand-in for the IDE's default JRE of a run: the project's SDK here, so it holds nothing.
package com.intellij.execution.ui

import com.intellij.application.options.ModulesCombo
import com.intellij.execution.application.ClassEditorField

class DefaultJreSelector {
    companion object {
        fun fromSourceRootsDependencies(modulesCombo: ModulesCombo, classField: ClassEditorField) = DefaultJreSelector()
    }
}
